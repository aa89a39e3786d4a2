/*
 * Represents one map location found by its selector; the address string handed back is that same
 * selector text, and clicking logs it before clicking the cached element.
 */
package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * Single location shown on a map
 * 
 * 
 */

public class MapLocation extends BaseDeviceControl {

  private LogController logger = new LogController(MapLocation.class);

  public MapLocation(String selector) {
    super(selector);
  }

  public String getAddressString() {
    return selector.toString();
  }

  public void click() {
    logger.info(String.format("Clicking Property with selector [%s].", selector.toString()));
    element.click();
  }

}
