/*
 * Device size classes that a device config names; DeviceConfig matches them by exact constant
 * name.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

public enum DeviceClass {
    PHONE,
    TABLET,
    STABLET // small tablet
}
