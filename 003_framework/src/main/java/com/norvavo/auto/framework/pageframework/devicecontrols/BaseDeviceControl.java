/*
 * Holds one mobile element, found by selector when the control is built and cached in a field that
 * subclasses use directly. Center coordinates come from the element's location and size. Tapping
 * is done either by clicking the element or by a coordinate press issued in the native context.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.device.AbstractDeviceChunk;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.touch.offset.PointOption;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.StaleElementReferenceException;

/**
 * Base device control all other controls inherit from
 * 
 */

public class BaseDeviceControl extends AbstractDeviceChunk {
  private LogController logger = new LogController(BaseDeviceControl.class);
  MobileElement element = null;
  /**
   * Taken from the inherited driverWrapper when the instance is created.
   */
  protected AppiumDriver driver = (AppiumDriver) driverWrapper.getDriver();

  public BaseDeviceControl(String selector) {
    super(selector);
    element = getMobileElement();
  }

  public String getAttributeValue(String attribute) {
    return element.getAttribute(attribute);
  }

  @Override
  public boolean isDisplayed() {
    // A null cache means not displayed; otherwise the check uses a fresh lookup, not the cached
    // element.
    if (element == null) {
      return false;
    } else {
      MobileElement mobileElement = getMobileElement();
      return mobileElement.isDisplayed();
    }
  }

  @Override
  protected void waitUntilVisible() {}

  public boolean isEnabled() {
    return element.isEnabled();
  }

  public Dimension getDimension() {
    return element.getSize();
  }

  public Point getLocation() {
    return element.getLocation();
  }

  public void outputDimensionData() {
    logger.info("x location - " + getLocation().getX());
    logger.info("y location - " + getLocation().getY());
    logger.info("Element Height = " + getDimension().getHeight());
    logger.info("Element Width = " + getDimension().getWidth());
  }

  public int getCenterX() {
    // Integer division truncates: x 100 and width 51 give 100 + 25 = 125.
    return getLocation().getX() + (getDimension().getWidth() / 2);
  }

  public int getCenterY() {
    return getLocation().getY() + (getDimension().getHeight() / 2);
  }

  public void tap() {
    try {
      syncHelper.suspend(100);
      element.click();
    } catch (StaleElementReferenceException e) {
      // On a stale reference the element is fetched again with getVisibleMobileElement(30), kept
      // as the new cache, and clicked once more.
      e.printStackTrace();
      element = getVisibleMobileElement(30);
      element.click();
    }
  }

  public void tapCenterOfElement() {
    int x = getCenterX();
    int y = getCenterY();

    logger.info(String.format("Tapping center of element (%d,%d)", x, y));

    String originalContext = this.driver.getContext();
    // The press runs in the native context; the earlier context is saved first and restored once
    // the tap is done.
    this.driver.context("NATIVE_APP");

    @SuppressWarnings("rawtypes")
    TouchAction touchAction = new TouchAction(driver).press(PointOption.point(x, y)).release();

    touchAction.perform();

    logger.info(String.format("Executed tap at (%d,%d).", x, y));

    this.driver.context(originalContext);
  }
}
