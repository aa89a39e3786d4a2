package com.norvavo.auto.data.enums;

/**
 * The TestSessionStatus enumeration contains the values
 * used to indicate the status field
 * on a test session
 */
public enum TestSessionStatus {
    /**
     * Each value string equals its constant name, so getValue() and name() agree.
     */
    QUEUED("QUEUED"),
    IN_PROGRESS("IN_PROGRESS"),
    COMPLETE("COMPLETE"),
    ERROR("ERROR"),
    CANCELED("CANCELED"),
    CONTACTING_PROVIDER("CONTACTING_PROVIDER");

    private final String value;

    TestSessionStatus(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
