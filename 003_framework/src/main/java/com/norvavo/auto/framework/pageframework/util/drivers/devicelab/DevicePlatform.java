/*
 * Operating system platforms that a device config can name, matched by exact name.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

public enum DevicePlatform {
    ANDROID,
    IOS
}
