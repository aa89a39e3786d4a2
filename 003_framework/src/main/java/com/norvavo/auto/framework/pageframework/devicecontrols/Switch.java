/*
 * Declares a switch control that adds no behavior of its own, using only what BaseDeviceControl
 * provides.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * Switch device control
 * 
 * 
 */
public class Switch extends BaseDeviceControl {

  private LogController logger = new LogController(Switch.class);

  public Switch(String selector) {
    super(selector);
  }
}
