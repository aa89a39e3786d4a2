package com.norvavo.auto.framework.pageframework.util.drivers;

/**
 * 	Driver Names to be used when specifying a Driver Wrapper
 */
public enum Driver {
    /**
     * Names a driver setup for a DriverWrapper; the choice is handed to the connection manager as
     * given.
     */
    CONFIGURED_DRIVER,
    DC_IOS_SS,
    DC_ANDROID_SS,
    DC_IOS_SS_MW,
    DC_ANDROID_SS_MW,
    DF_ANDROID_SS,
    DF_IOS_SS,
    SELENDROID,
    
}
