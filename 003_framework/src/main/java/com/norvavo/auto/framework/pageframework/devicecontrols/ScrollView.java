package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.MobileElement;

import java.util.List;

/**
 * UiScrollViewControl is the class for working UIAScrollView and UIAWebView elements
 * 
 * 
 */
public class ScrollView extends BaseDeviceControl {

  private LogController logger = new LogController(ScrollView.class);
  
  public ScrollView(String selector) { super(selector); }

  public List<MobileElement> getTextElements() {
    return element.findElementsByClassName("UIAStaticText");
  }
  
  public List<MobileElement> getButtons() {
    return element.findElementsByClassName("UIAButton");
  }  
  
  /**
   * scroll to the element for Android
   * @param selectorID
   */
  public void scrollToElement(String selectorID){
    // The work is passed on to the shared device control.
    driverWrapper.getDeviceControl().scrollToElement(selectorID);
  }
  /**
   * scroll to element for IOS
   * /UIAApplication[1]/UIAWindow[1]/UIAScrollView[1]/UIAButton[@value="Next"]'
   * @param xpath
   */
  public void scrollToElementByXpath(String xpath) {
    driverWrapper.getDeviceControl().scrollElementByXpath(xpath);
  }

  /**
   * scroll to text
   * @param requiredText
   */
  public void scrollToText(String requiredText) {
    // The search is limited to UIAScrollView containers.
    driverWrapper.getDeviceControl().scrollToText("UIAScrollView",requiredText);
  }
  
  /**
   * scroll to element for Android
   * @param scrollDirection needs to be left or right
   */
  public void scrollLeftOrRight(String scrollDirection){
    // The direction must be left or right.
    driverWrapper.getDeviceControl().scrollViewScroll(scrollDirection);
  }  
}
