package com.norvavo.auto.framework.pageframework.util.environment;

/**
 * Constants referring to the device cloud providers a test can run on.
 */
public enum DeviceCloudProvider {
    /**
     * Client-side and server-side variants are separate constants for the same provider, so each
     * must be handled on its own.
     */
    TEST_DROID_CLIENT_SIDE,
    TEST_DROID_SERVER_SIDE,
    AWS_DF,
    BROWSER_STACK,
    SAUCE_LABS,
    PERFECTO,
    OTHER_SERVER_SIDE,
    OTHER_CLIENT_SIDE
}
