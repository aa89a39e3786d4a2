package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * Checkbox Device Control
 *
 */
public class Checkbox extends BaseDeviceControl {

  /**
   * Initialize logger
   */
  private LogController logger = new LogController(Checkbox.class);

  public Checkbox(String selector) {
    super(selector);
  }

  public boolean isChecked() {
    return element.isSelected();
  }

  public void checkCheckbox() {
    logger.info(String.format("Checking Checkbox with Selector [%s].", selector.toString()));
    // Taps only an unchecked box, so a checked box stays checked.
    if (!isChecked()) {
      tap();
    }
  }
}
