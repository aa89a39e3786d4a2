package com.norvavo.auto.framework.pageframework.device;

import io.appium.java_client.AppiumDriver;

/**
 * DeviceUIData provides a basis for device page objects.
 */
public interface DeviceUIData {

    /**
     * Narrows the driver type to AppiumDriver for device page objects.
     */
    AppiumDriver getDriver();

    String getSelector();

}
