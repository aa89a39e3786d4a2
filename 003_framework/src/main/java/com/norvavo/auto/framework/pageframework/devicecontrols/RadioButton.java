package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.MobileElement;

import java.util.List;

/**
 * Radio Button device control is only for html websites. For mobile setups, you need
 * to handle the idea of logical groups of radio buttons.
 *
 */
public class RadioButton extends BaseDeviceControl {

  /**
   * Initialize logger
   */
  private LogController logger = new LogController(RadioButton.class);

  public RadioButton(String selector) {
    super(selector);    
  }
  
  public void clickRadioButton() {
    logger.info(String.format("Clicking radio button with selector [%s].", selector.toString()));
    element.click();
  }

  public boolean isSelected() {
    return element.isSelected();
  }
  
  /**
   * returns the currently selected radio button
   * @return the text of the selected radio button
   */
  public String getSelectedValue() {
    // If none are selected, index 0 stays and the first button's text is returned; if several are,
    // the last one wins.
    int selectedIndex = 0;
    // This uses all elements matching the selector, not the cached single element; an empty list
    // throws.
    List<MobileElement> radioButtons = this.getMobileElements();
    for (int i=0; i<radioButtons.size(); i++) {
      if (radioButtons.get(i).isSelected()) {
        selectedIndex = i;
      }
    }
    return radioButtons.get(selectedIndex).getText();
  }  

}
