/*
 * Finds the selected button of an iOS segmented control by asking the driver with a UI Automation
 * query built from the selector.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.MobileElement;
import io.appium.java_client.ios.IOSDriver;

/**
 * Segmented Controls used on IOS for grouped elements
 *
 */

public class SegmentedControl extends BaseDeviceControl {

  private LogController logger = new LogController(SegmentedControl.class);

  public SegmentedControl(String selector) {
    super(selector);
  }

  public MobileElement getSelectedButton() {
    IOSDriver driver = (IOSDriver) driverWrapper.getDriver();
    logger.info("Returning the currently selected button in the SegmentedControl");

    // Appends .selectedButton() to the selector text; the cast above fails unless the wrapped
    // driver is an IOSDriver.
    return (MobileElement) driver.findElementByIosUIAutomation(selector + ".selectedButton()");
  }

}
