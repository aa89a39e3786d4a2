package com.norvavo.auto.data.enums;

/**
 * The DriverMode enumeration contains the values
 * used to specify which device and run mode
 * by default.
 */
public enum DriverMode {
    ALL("ALL"),
    RANDOM("RANDOM"),
    ID("ID");

    private final String value;

    /**
     * Each constant stores its own name as the value, so getValue() equals name().
     */
    DriverMode(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
