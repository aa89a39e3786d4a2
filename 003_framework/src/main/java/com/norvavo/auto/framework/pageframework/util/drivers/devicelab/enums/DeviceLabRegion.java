package com.norvavo.auto.framework.pageframework.util.drivers.devicelab.enums;

/**
 * Region of the device lab
 */
public enum DeviceLabRegion {

    /**
     * Three values only; code that switches over this enum must handle PUBLIC as well as the two
     * regional labs.
     */
    US, EU, PUBLIC
}
