/*
 * Exposes a located image element as a clickable control whose source, title, width and height are
 * read as raw attribute strings from the cached element.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * Image Control is used on all web pages
 * 
 * 
 */
public class Image extends BaseDeviceControl {

  protected LogController logger = new LogController(Image.class);
  
  public Image(String selector) {
    super(selector);    
  }

  public void clickImage() {
    logger.info(String.format("Clicking image with selector [%s].", selector.toString()));
    // Clicks the cached element directly, without the short pause or stale-element retry that tap
    // adds.
    element.click();
  }  
  
  public String getSrcUrl() {
    return element.getAttribute("src");
  }
  public String getTitle() {
    return element.getAttribute("title");
  }
  public String getWidth() {
    return element.getAttribute("width");
  }
  public String getHeight() {
    return element.getAttribute("height");
  }
}
