package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * Control for sliders used to set range values of elements
 *
 */
public class Slider extends BaseDeviceControl {

  /**
   * Initialize logger
   */
  private LogController logger = new LogController(Slider.class);

  private int topY;
  private int bottomY;
  private int centerY;
  private int centerX;
  private int farRightTapPoint;
  private int farLeftTapPoint;

  public Slider(String selector) {
    super(selector);
  }

  public void setSliderLevel(int checkValue) {

    if (env.getIsMobileIOS()) {
      logger.info("Setting slider value to " + Integer.toString(checkValue));
      element.sendKeys(Integer.toString(checkValue));
    } else {
      String contentDesc = element.getAttribute("name");
      // The level is the number between the first "(" and ")" in the name, e.g. "Volume (4)" gives
      // 4; a name without them or with non-digits throws.
      int startingVol = Integer.parseInt(contentDesc.substring(contentDesc.indexOf("(") + 1, contentDesc.indexOf(")")));
      // Equal values go to the decrease branch with 0 steps, so no taps happen.
      if (startingVol < checkValue) {
        logger.info("Increasing the slider to " + checkValue);
        int increaseValue = checkValue - startingVol;
        increaseSlider(increaseValue);
      } else {
        logger.info("Decreasing the slider to " + checkValue);
        int decreaseValue = startingVol - checkValue;
        decreaseSlider(decreaseValue);
      }
    }
  }

  /**
   * Increase slider based on the passed in value
   * @param increaseValue is the number of steps to increase the slider by
   */
  private void increaseSlider(int increaseValue) {
    // Points are worked out fresh each time, since the slider may have moved.
    setSliderLocationPoints();
    for (int i = 1; i <= increaseValue; i++) {
      // Each tap at the right edge moves the slider one step; the pause lets it update before the
      // next tap.
      deviceControl.doCoordinateTap(farRightTapPoint, centerY);
      syncHelper.suspend(1500);
      }
    }

  /**
   * Decreases slider based on the passed in value
   * @param  decreaseValue is the number of steps to decrease the slider by
   */
  private void decreaseSlider(int decreaseValue) {
    setSliderLocationPoints();
    for (int i = 1; i <= decreaseValue; i++) {
      // Each tap at the left edge moves the slider down one step.
      deviceControl.doCoordinateTap(farLeftTapPoint, centerY);
      syncHelper.suspend(1500);
    }
  }

  private void setSliderLocationPoints() {
    // Slider Location Points
    topY = element.getLocation().getY();
    bottomY = topY + element.getSize().getHeight();
    centerY = element.getLocation().getY() +  (element.getSize().getHeight() / 2);
    centerX = element.getLocation().getX() +  (element.getSize().getWidth() / 2);
    // The one pixel inset keeps the tap inside the element, e.g. x 0 and width 200 give 199 on the
    // right and 1 on the left.
    farRightTapPoint = (element.getLocation().getX() + element.getSize().getWidth()) - 1;
    farLeftTapPoint = element.getLocation().getX() + 1;
  }

  /**
   * Returns the current slider level
   * @return level is the current value of the slider
   */
  public int getSliderLevel() {
    int level;
    if (env.getIsMobileIOS()) {
      // On iOS the level is the text before the first space, e.g. "40 percent" gives 40; text
      // without a space throws.
      level = Integer.parseInt(element.getText().substring(0, element.getText().indexOf(" ")));
    } else {
      // In Android, the slider name contains the level in parentheses
      String contentDesc = element.getAttribute("name");
      level = Integer.parseInt(contentDesc.substring(contentDesc.indexOf("(") + 1, contentDesc.indexOf(")")));
    }
    return level;
  }
  
  public String getSliderText() {
    String text = "";
    if (env.getIsMobileIOS()) {
      text = element.getText();
    } else {
      // In Android, the slider text is held in its name attribute
      text = element.getAttribute("name");
    }
    return text;
  }  

}
