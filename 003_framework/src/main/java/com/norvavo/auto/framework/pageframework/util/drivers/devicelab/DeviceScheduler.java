/*
 * Constants naming how devices are scheduled: single, parallel or serial.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

public enum DeviceScheduler {
    SINGLE,
    PARALLEL,
    SERIAL
}
