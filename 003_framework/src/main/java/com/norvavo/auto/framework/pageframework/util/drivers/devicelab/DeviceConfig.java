/*
 * Holds the description of one device lab device. The constructor takes every field as a string
 * and converts each one once, into enum constants and integers, so the getters and toString return
 * values that are already parsed. A string that fails to parse throws from the constructor, and no
 * object is created.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

public class DeviceConfig {

    private String deviceLabDeviceName;
    private DeviceClass deviceClass;
    private String deviceModelVersion;
    private DevicePlatform devicePlatform;
    private DeviceLabRegion deviceLocation;

    private int majorVersion;
    private int minorVersion;
    private int maintenanceVersion;

    private EnvironmentUtil env;

    private DeviceLabApiUtils labApi;

    private LogController logger;

    /**
     * Enum names must match a constant exactly, including case: "ANDROID" works, but "android"
     * throws IllegalArgumentException, and a null name throws NullPointerException. Each version
     * part must be a decimal integer, or Integer.parseInt throws NumberFormatException.
     */
    public DeviceConfig(String deviceLabDeviceName,
                        String deviceClass,
                        String deviceModelVersion,
                        String majorVersion,
                        String minorVersion,
                        String maintenanceVersion,
                        String devicePlatform,
                        String deviceLocation) {
        env = EnvironmentUtil.getInstance();
        labApi = new DeviceLabApiUtils();
        logger = new LogController(DeviceConfig.class);
        this.deviceLabDeviceName = deviceLabDeviceName;
        this.deviceClass = DeviceClass.valueOf(deviceClass);
        this.deviceModelVersion = deviceModelVersion;
        this.devicePlatform = DevicePlatform.valueOf(devicePlatform);
        this.majorVersion = Integer.parseInt(majorVersion);
        this.minorVersion = Integer.parseInt(minorVersion);
        this.maintenanceVersion = Integer.parseInt(maintenanceVersion);
        this.deviceLocation = DeviceLabRegion.valueOf(deviceLocation);
    }

    public String getDeviceLabDeviceName() {
        return deviceLabDeviceName;
    }

    public DeviceLabRegion getDeviceLocation() {
        return deviceLocation;
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    public String getDeviceModelVersion() {
        return deviceModelVersion;
    }

    public DevicePlatform getDevicePlatform() {
        return devicePlatform;
    }

    @Override
    public String toString() {
        // The three version numbers are joined with dots, so major 9, minor 0 and maintenance 1
        // print as [9.0.1]; the location is not part of this text.
        return String.format("Device Name [%s], Device Class [%s], Device Model [%s], Device Platfrom [%s], Device OS Version [%s.%s.%s]",
                deviceLabDeviceName, deviceClass.name(), deviceModelVersion, devicePlatform.name(), majorVersion, minorVersion, maintenanceVersion);
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMaintenanceVersion() {
        return maintenanceVersion;
    }
}
