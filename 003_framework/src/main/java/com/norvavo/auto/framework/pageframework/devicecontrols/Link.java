/*
 * Wraps a link element: clicks go straight to the cached element, the URL and title come from its
 * href and title attributes, and the link text is its visible text.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * Link device control is used on all html pages
 *
 */
public class Link extends BaseDeviceControl {

  /**
   * Initialize logger
   */
  private LogController logger = new LogController(Link.class);

  public Link(String selector) {
    super(selector);    
  }
  
  public void clickLink() {
    logger.info(String.format("Clicking link with selector [%s].", selector.toString()));
    element.click();
  }  
  
  public String getURL() {
    return element.getAttribute("href");
  }
  
  public String getTitle() {
    return element.getAttribute("title");
  }
  public String getLinkText() {
    return element.getText();
  }  
 
}
