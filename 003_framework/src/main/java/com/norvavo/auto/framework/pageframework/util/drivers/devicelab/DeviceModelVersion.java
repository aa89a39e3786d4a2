/*
 * Enumerates device models, each tied to an int that getValue returns.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

public enum DeviceModelVersion
{
	IPOD_5(0),
	IPHONE_4S(1),
	IPHONE_5(2),
	IPHONE_5S(3),
	IPHONE_6(4),
    IPHONE_6S(5),
    IPHONE_6P(6),
	IPAD_2(7),
	IPAD_AIR(8),
	IPAD_AIR_2(9),
	IPAD_MINI_2(10),
	/**
	 * Every constant from here down shares 100, so getValue cannot distinguish them; earlier ones
	 * have distinct values 0 to 10.
	 */
	MOTO_X(100),
	ZENFONE_5(100),
	HTC_ONE_M8(100),
	S4(100),
	TAB_3(100),
	NOTE_3(100),
	RAZR(100),
	G3(100),
	Z1(100),
	Z(100),
	MOTO_G(100),
    NEXUS_7(100), 
    S5(100),
    S6(100),
    HTC_ONE(100);


    private int versionValue;

    DeviceModelVersion(int versionValue) {
        this.versionValue = versionValue;
    }

    public int getValue() {
        return versionValue;
    }
}
