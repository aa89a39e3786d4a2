/*
 * Regions that a device config can place its device in, matched by exact name.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

public enum DeviceLabRegion {
    US,
    EU
}
