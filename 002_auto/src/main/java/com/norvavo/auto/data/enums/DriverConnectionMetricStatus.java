package com.norvavo.auto.data.enums;

/**
 * The DriverConnectionMetricStatus enumeration contains the values
 * used to indicate the status field
 * on the driver connection metric being transmitted
 */
public enum DriverConnectionMetricStatus {
    /**
     * The value string matches the constant name, so getValue() and name() give the same text.
     */
    SUCCESS("SUCCESS"),
    FAIL("FAIL");

    private final String value;

    DriverConnectionMetricStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
