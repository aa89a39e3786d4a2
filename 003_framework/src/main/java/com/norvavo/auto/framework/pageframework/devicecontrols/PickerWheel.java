/*
 * Drives a picker wheel: setValue types the wanted value into the cached element, and getTapPoints
 * finds the picker's center on iOS.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.MobileElement;

import org.openqa.selenium.Point;

/**
 * UIPICKER wheel javascript
 * 
 * 
 */
public class PickerWheel extends BaseDeviceControl {

  /**
   * Initialize logger
   */
  private LogController logger = new LogController(PickerWheel.class);

  public PickerWheel(String selector) {
    super(selector);
  }

  public void setValue(String value) {
    logger.info(String.format("Setting picker wheel value to [%s].", value));
    element.sendKeys(value);
  }

  public Point getTapPoints() {

    logger.info(String.format("Getting tap points with selector [%s].", selector.toString()));
    // Only iOS gets a point, from a fresh lookup that treats the selector text as an XPath; every
    // other platform gets null.
    if (env.getIsMobileIOS()) {
      MobileElement picker = (MobileElement) driver.findElementByXPath(selector.toString());
      return picker.getCenter();
    }

    return null;
  }

}
