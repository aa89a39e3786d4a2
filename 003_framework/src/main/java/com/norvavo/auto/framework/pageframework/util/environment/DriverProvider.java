package com.norvavo.auto.framework.pageframework.util.environment;

/**
 * The providers a driver can be obtained from
 */
public enum DriverProvider {
    /**
     * Each constant describes where a driver comes from, separately from which Driver constant is
     * used. valueOf matches the names exactly, and reordering changes ordinal() values.
     */
    TEST_DROID_CLIENT_SIDE, // Testdroid with a client-side setup.
    TEST_DROID_SERVER_SIDE, // Testdroid with a server-side setup.
    AWS_DF,                 // Amazon Web Services Device Farm.
    BROWSER_STACK,          // This indicates that the driver will access browserstack devices.
    SAUCE_LABS,             // This indicates that the driver will access saucelabs devices.
    PERFECTO,               // This indicates that the driver will access perfecto devices.
    OTHER_SERVER_SIDE,      // This indicates that the driver will access some other server-side implemented device farm.
    OTHER_CLIENT_SIDE,      // This indicates that the driver will access some other client-side implemented device farm.
    LOCAL_WEB,              // This indicates that the driver will access local desktop web driver
    LOCAL_MW,               // This indicates that the driver will access local mobile web driver
    LOCAL_IOS_NATIVE,       // This indicates that the driver will access local ios driver
    LOCAL_ANDROID_NATIVE    // This indicates that the driver will access local android native device
}
