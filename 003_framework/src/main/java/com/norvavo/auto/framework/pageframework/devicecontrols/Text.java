/*
 * Wraps a text element whose visible text, click and displayed state all come from the element
 * cached at construction.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * Text element
 * 
 * 
 */

public class Text extends BaseDeviceControl {

  private LogController logger = new LogController(Text.class);

  public Text(String selector) {
    super(selector);
  }

  public String getStringValue() {
    logger.info(String.format("Returning string value [%s] of element with locator [%s].", element.getText(), element));
    return element.getText();
  }

  public void clickText() {
    logger.info(String.format("Clicking Text Element with selector [%s].", selector.toString()));
    // Clicks directly, skipping the pause and stale-element retry of tap.
    element.click();
  }

  public boolean isTextDisplayed() {
    return element.isDisplayed();
  }

}
