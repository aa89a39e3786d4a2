/*
 * Success or failure status of a driver connection metric, and getValue returns the matching
 * string.
 */
package com.norvavo.auto.util.autoapi;

public enum DriverConnectionMetricStatus {
  SUCCESS("SUCCESS"), FAIL("FAIL");


  private final String value;

  DriverConnectionMetricStatus(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
