/*
 * Lists OS versions, each holding an int, returned by getValue, that rises in declaration order.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

public enum DeviceOSVersion
{
	v4_4(0),
	v4_4_2(1),
	v4_4_4(2),
	v5_0(3),
	v5_0_1(4),
	v5_0_2(5),
	v5_1_1(6),
	/**
	 * Value 7 is skipped, so from here getValue no longer equals ordinal().
	 */
	v7_0_3(8),
	v7_1_1(9),
    v8_1(10),
    v8_1_2(11),
    v8_1_3(12),
    v8_2(13),
    v8_3(14),
    v8_4(15),
    v9_0_2(16),
    v9_1(17),
	;



    private int versionValue;

    DeviceOSVersion(int versionValue) {
        this.versionValue = versionValue;
    }

    public int getValue() {
        return versionValue;
    }

}
