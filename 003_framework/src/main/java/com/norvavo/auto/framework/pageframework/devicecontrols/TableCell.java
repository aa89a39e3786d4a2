/*
 * Wraps a table cell element, reading its visible text, clicking it, checking its visibility and
 * listing static text children found by class name under the cached element.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.MobileElement;

import java.util.List;

/**
 * Table Cell device control. Only for IOS apps.
 *
 */

public class TableCell extends BaseDeviceControl {

  private LogController logger = new LogController(TableCell.class);

  public TableCell(String selector) {
    super(selector);
  }

  public String getStringValue() {
    // getText is read once for the log and again for the return value.
    logger.info(String.format("Returning string value [%s] of element with locator [%s].", element.getText(), element));
    return element.getText();
  }

  public void clickText() {
    logger.info(String.format("Clicking Text Element with selector [%s].", selector.toString()));
    element.click();
  }

  public boolean isTextDisplayed() {
    return element.isDisplayed();
  }  
  public List<MobileElement> getTextElements() {
    return element.findElementsByClassName("UIAStaticText");
  } 
}
