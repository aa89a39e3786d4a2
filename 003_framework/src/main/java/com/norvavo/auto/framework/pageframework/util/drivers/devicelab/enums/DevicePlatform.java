package com.norvavo.auto.framework.pageframework.util.drivers.devicelab.enums;

/**
 * Platform for mobile devices
 */
public enum DevicePlatform {

    /**
     * Only two platforms; there is no web or desktop value here.
     */
    ANDROID, IOS
}
