/*
 * Builds, once per JVM, an in-memory catalogue of device-lab devices read from the database, and
 * reads OS version, model and device-name filters from system properties. Each public search
 * method scans that shuffled catalogue for the first device that matches its filters, is in the
 * configured lab region, is not in the caller's exclusion list and is reported available by
 * DeviceLabApiUtils. When nothing qualifies, the method sleeps and calls itself again, counting
 * attempts in the instance field retryCount, and throws once the attempt limit is reached. The
 * min/max/exact values and the *IsSet flags are static, so every instance sees the same filters.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class DeviceSpec {
    private static LogController logger = new LogController(DeviceSpec.class);
    /**
     * Catalogue filled by the static initializer and shared by all instances; every search method
     * iterates it in its current (shuffled) order, so the first qualifying entry wins. It stays
     * empty when the MySQL load is skipped.
     */
    public static ArrayList<DeviceConfig> devices = new ArrayList<DeviceConfig>();
    /**
     * Supplies the lab region that candidates must match, plus the optional wait-time and
     * attempt-count overrides read before each retry.
     */
    private static EnvironmentUtil env = EnvironmentUtil.getInstance();
    /**
     * Asked for live availability only after a device has passed every static filter, so the
     * catalogue filters run before any availability lookup.
     */
    private static DeviceLabApiUtils apiUtil =  new DeviceLabApiUtils();
    /**
     * Attempt counter shared by all search methods on this instance; only ever incremented here,
     * so attempts spent by one search reduce the budget left for later searches on the same
     * object.
     */
    private int retryCount = 0;

    //exact version variables
    private static String exactDeviceModelVersion;
    /**
     * Holds the requested lab device name with underscores turned into spaces; stays null when
     * neither name property is given.
     */
    private static String exactDeviceName;
    /**
     * The exact, min and max version parts default to 0 until their property is parsed, so the log
     * lines and comparisons see 0.0.0 for an unset bound.
     */
    private static int exactMajorVersion;
    private static int exactMinorVersion;
    private static int exactMaintenanceVersion;

    //version min variables
    private static int minMajorVersion;
    /**
     * Lower bound used by deviceOSVersionMeetsMinVersion; a device equal to it passes.
     */
    private static int minMinorVersion;
    private static int minMaintenanceVersion;

    //version max variables
    private static int maxMajorVersion;
    /**
     * Upper bound passed into deviceOSVersionMeetsMaxVersion; a device equal to it passes.
     */
    private static int maxMinorVersion;
    private static int maxMaintenanceVersion;

    /**
     * Public flags recording which filters were supplied, so a caller can pick the matching search
     * method; the model-version searches dereference exactDeviceModelVersion and expect
     * modelVersionIsSet to be true.
     */
    public static boolean minOsVersionIsSet = false;
    public static boolean maxOsVersionIsSet = false;
    public static boolean exactOsVersionIsSet = false;
    public static boolean modelVersionIsSet = false;
    public static boolean deviceNameIsSet = false;

    static  {
        // A property that is absent or the literal "NONE" leaves the filter unset. Because this
        // runs in a static initializer, a malformed version string makes the RuntimeException from
        // the setter surface as an ExceptionInInitializerError on first use of the class.
        if (System.getProperty("deviceOSVersionMin") != null && !System.getProperty("deviceOSVersionMin").equals("NONE")) {
            setMinVersion(System.getProperty("deviceOSVersionMin"));
            minOsVersionIsSet = true;
            logger.debug(String.format("setMinVersion [%d.%d.%d]", minMajorVersion, minMinorVersion, minMaintenanceVersion));
        }
        if (System.getProperty("deviceOSVersionMax") != null && !System.getProperty("deviceOSVersionMax").equals("NONE")) {
            setMaxVersion(System.getProperty("deviceOSVersionMax"));
            maxOsVersionIsSet = true;
            logger.debug(String.format("setMaxVersion [%d.%d.%d]", maxMajorVersion, maxMinorVersion, maxMaintenanceVersion));
        }
        if (System.getProperty("deviceOSVersionExact") != null && !System.getProperty("deviceOSVersionExact").equals("NONE")) {
            setExactVersion(System.getProperty("deviceOSVersionExact"));
            exactOsVersionIsSet = true;
            logger.debug(String.format("setExactVersion [%d.%d.%d]", exactMajorVersion, exactMinorVersion, exactMaintenanceVersion));
        }
        // Underscores become spaces so names containing spaces can be passed on the command line,
        // for example "Galaxy_S9" becomes "Galaxy S9".
        if (System.getProperty("exactDeviceName") != null && !System.getProperty("exactDeviceName").equals("NONE")) {
            exactDeviceName = System.getProperty("exactDeviceName").replace("_", " ");
            deviceNameIsSet = true;
            logger.info(String.format("exactDeviceName Set to " + exactDeviceName));
        }
        // Checked after exactDeviceName, so when both properties are given this one wins and
        // overwrites the earlier value.
        if (System.getProperty("deviceNameExact") != null && !System.getProperty("deviceNameExact").equals("NONE")) {
            exactDeviceName = System.getProperty("deviceNameExact").replace("_", " ");
            deviceNameIsSet = true;
            logger.info(String.format("exaxtDeviceName Set to " + exactDeviceName));
        }

        // Stored as given; the searches compare it case-insensitively in some methods and
        // case-sensitively in the min/max plus model methods.
        if (System.getProperty("exactDeviceModelVersion") != null && !System.getProperty("exactDeviceModelVersion").equals("NONE")) {
            exactDeviceModelVersion = System.getProperty("exactDeviceModelVersion");
            modelVersionIsSet = true;
            logger.info(String.format("exactModelVersion Set to " + exactDeviceModelVersion));
        }

        // With the skip setting on, the catalogue stays empty: getDeviceConfig then throws at
        // once, and every availability search finds nothing and runs through all its retries
        // before throwing.
        if (env.getSkipMySqlLogs()) {
            logger.info("Skipping device config load.");
        } else {
            DeviceConfigDAO deviceDao = new DeviceConfigDAO();
            // Each row becomes one DeviceConfig; all columns, including the three version parts,
            // are read as strings and handed to the DeviceConfig constructor.
            ResultSet devicesRS = deviceDao.getAllDeviceRows();
            int counter = 0;
            try {
                while (devicesRS.next()) {
                    // Counts rows read so it can be logged after the load; if a SQLException stops
                    // the loop midway, the rows already added stay in the catalogue and the count
                    // reflects them.
                    counter += 1;
                    DeviceConfig config = new DeviceConfig(devicesRS.getString("deviceLabName"),
                            devicesRS.getString("deviceClass"),
                            devicesRS.getString("deviceModelVersion"),
                            devicesRS.getString("majorVersion"),
                            devicesRS.getString("minorVersion"),
                            devicesRS.getString("maintenanceVersion"),
                            devicesRS.getString("devicePlatform"),
                            devicesRS.getString("deviceLab"));
                    devices.add(config);
                }
            } catch (SQLException e) {
                // A read failure is only printed, so class loading continues with whatever devices
                // were loaded before the error.
                e.printStackTrace();
            } finally {
                // Closing the connection also closes its statement and the result set.
                try { devicesRS.getStatement().getConnection().close(); } catch (SQLException e) { e.printStackTrace(); }
            }
            logger.debug("Added " + counter + " devices.");
            //randomize device list
            long seed = System.nanoTime();
            Collections.shuffle(DeviceSpec.devices, new Random(seed));
            Collections.shuffle(DeviceSpec.devices, new Random(seed));
        }

    }

    /**
     * Plain case-insensitive lookup by lab device name with no region, availability or exclusion
     * check and no retry; for example "pixel 3" matches a device named "Pixel 3". Throws when the
     * name is not in the catalogue.
     */
    public DeviceConfig getDeviceConfig(String deviceName) {
        for (DeviceConfig device : devices) {
            if (device.getDeviceLabDeviceName().equalsIgnoreCase(deviceName)) {
                return device;
            }
        }
        throw new RuntimeException(String.format("Device is missing config for [%s].", deviceName));
    }

    /**
     * Parses an "x.y.z" string into the exact-version fields; for example "12.4.1" gives 12, 4 and
     * 1.
     */
    private static void setExactVersion(String property) {
        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character.
        String tokens[] = property.split("\\.");
        // Exactly three parts are required: "12.4" gives two tokens and is rejected. A non-numeric
        // part such as "12.x.1" passes this check but fails in Integer.parseInt with a
        // NumberFormatException.
        if (tokens.length != 3)
            throw new RuntimeException(String.format("Exact Version String incorrectly formated [%s].  Expected format x.y.z", property));

        exactMajorVersion = Integer.parseInt(tokens[0]);
        exactMinorVersion = Integer.parseInt(tokens[1]);
        exactMaintenanceVersion = Integer.parseInt(tokens[2]);

        logger.debug(String.format("exact version set to [%d.%d.%d]", exactMajorVersion, exactMinorVersion, exactMaintenanceVersion));
    }

    /**
     * Same parsing rules as setExactVersion, filling the minimum-version fields used by
     * deviceOSVersionMeetsMinVersion.
     */
    private static void setMinVersion(String property) {
        String tokens[] = property.split("\\.");
        if (tokens.length != 3)
            throw new RuntimeException(String.format("Min Version String incorrectly formated [%s].  Expected format x.y.z", property));

        minMajorVersion = Integer.parseInt(tokens[0]);
        minMinorVersion = Integer.parseInt(tokens[1]);
        minMaintenanceVersion = Integer.parseInt(tokens[2]);

        logger.debug(String.format("min version set to [%d.%d.%d]", minMajorVersion, minMinorVersion, minMaintenanceVersion));
    }

    /**
     * Same parsing rules as setExactVersion, filling the maximum-version fields that callers pass
     * to deviceOSVersionMeetsMaxVersion.
     */
    private static void setMaxVersion(String property) {
        String tokens[] = property.split("\\.");
        if (tokens.length != 3)
            throw new RuntimeException(String.format("Max Version String incorrectly formated [%s].  Expected format x.y.z", property));

        maxMajorVersion = Integer.parseInt(tokens[0]);
        maxMinorVersion = Integer.parseInt(tokens[1]);
        maxMaintenanceVersion = Integer.parseInt(tokens[2]);

        logger.debug(String.format("max version set to [%d.%d.%d]", maxMajorVersion, maxMinorVersion, maxMaintenanceVersion));
    }

    /**
     * Returns the first catalogue device matching platform and class, located in the configured
     * region, not listed in badDevices and reported available; otherwise waits and retries
     * recursively until retryCount reaches the attempt limit, then throws.
     */
    public DeviceConfig getFirstAvailableDeviceForPlatformAndClass (DevicePlatform devicePlatform, DeviceClass deviceClass, ArrayList<String> badDevices) {
        logger.info(String.format("Searching for Device with Criteria : DeviceClass = [%s] and Device Platform = [%s].",
                deviceClass.name(),
                devicePlatform.name()));

        for (DeviceConfig device : devices) {
            // badDevices is matched with a case-sensitive contains on the lab device name, so it
            // must hold names exactly as stored in the catalogue.
            if (device.getDevicePlatform().equals(devicePlatform)
                    && device.getDeviceClass().equals(deviceClass)
                    && !badDevices.contains(device.getDeviceLabDeviceName())) {
                // Devices in another region are skipped silently, so only same-region devices ever
                // reach the availability lookup or the debug log.
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())) {
                    // The availability lookup runs only for devices that passed every cheaper
                    // filter, and the first available one is returned immediately without checking
                    // the rest.
                    if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                        return device;
                    } else {
                        logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                device.getDeviceLabDeviceName(),
                                device.getDeviceLocation().name(),
                                env.getDeviceLabRegion().name()));
                    }
                }
            }
        }

        // Defaults are five attempts one minute apart; iOS gets ten attempts five minutes apart.
        // Both are recomputed on every recursive call, so a change to the environment settings
        // takes effect on the next retry.
        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if (devicePlatform.equals(DevicePlatform.IOS)) {
            retryAttempts = 10;
            waitPeriod = 300000; // 5 minute
        }
        // An override that is present but not an integer is logged and the platform default is
        // kept; a valid value is taken as milliseconds.
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch(Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts=Integer.parseInt(env.getDeviceConnectAttempts());
            } catch(Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        // Worked example with the Android defaults: retryCount goes 0 to 5 over five sleeps, the
        // sixth scan fails with retryCount equal to 5, and the method throws, so up to six scans
        // and about five minutes of waiting. With iOS defaults the wait can reach fifty minutes.
        if (retryCount < retryAttempts) {
            // The minute figure uses integer division, so a wait under 60000 ms, for example
            // 30000, is logged as 0 minutes.
            logger.info(String.format("No Devices available matching platform [%s] and deviceClass [%s]. Waiting [%d] minute before retry [%d].",
                    devicePlatform.toString(),
                    deviceClass.toString(),
                    ((waitPeriod / 1000) / 60),
                    retryAttempts));
            // Incremented before sleeping so the limit check on the next call sees this attempt.
            retryCount++;
            try {
                // An interrupt ends the wait early; its trace is printed and the search is retried
                // anyway.
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each retry is a nested call, so the stack grows by one frame per attempt; the retry
            // limit bounds that depth.
            return getFirstAvailableDeviceForPlatformAndClass(devicePlatform,deviceClass,badDevices);
        }

        throw new RuntimeException(String.format("No Devices were availalbe mathing platform[%s] and deviceClass [%s]", devicePlatform, deviceClass));
    }

    /**
     * Same flow as the platform-and-class search, with the added rule that the device model
     * version must match exactDeviceModelVersion.
     */
    public DeviceConfig getFirstAvailableDeviceForPlatformClassAndExactModelVersion (DevicePlatform devicePlatform, DeviceClass deviceClass, ArrayList<String> badDevices) {
        logger.info(String.format("Searching for Device with Criteria : DeviceClass = [%s] and Device Platform = [%s] and Model Version [%s].",
                deviceClass.name(),
                devicePlatform.name(),
                exactDeviceModelVersion));

        for (DeviceConfig device : devices) {
            // Both sides are upper-cased before comparing, so the model match ignores case; for
            // example a requested "sm-g960u" matches a stored "SM-G960U".
            if (device.getDevicePlatform().equals(devicePlatform)
                    && device.getDeviceClass().equals(deviceClass)
                    && device.getDeviceModelVersion().toUpperCase().equals(exactDeviceModelVersion.toUpperCase())
                    && !badDevices.contains(device.getDeviceLabDeviceName())) {
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())) {
                    if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                        return device;
                    } else {
                        logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                device.getDeviceLabDeviceName(),
                                device.getDeviceLocation().name(),
                                env.getDeviceLabRegion().name()));
                    }
                }
            }
        }

        // Retry defaults and environment overrides follow the same rules as in the
        // platform-and-class search.
        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if (devicePlatform.equals(DevicePlatform.IOS)) {
            retryAttempts = 10;
            waitPeriod = 300000; // 5 minute
        }
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch(Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts=Integer.parseInt(env.getDeviceConnectAttempts());
            } catch(Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform[%s] and deviceClass [%s]. Waiting [%d] minute before retry [%d].",
                    devicePlatform,
                    deviceClass,
                    (waitPeriod / 1000) / 60,
                    retryAttempts));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassAndExactModelVersion(devicePlatform,deviceClass,badDevices);
        }

        throw new RuntimeException(String.format("No Devices were available mathing platform[%s] and deviceClass [%s] and deviceModelVersion [%s]", devicePlatform, deviceClass, getExactDeviceModelVersion()));
    }

    /**
     * Adds an exact OS version requirement on top of platform, class and model; unlike the two
     * model searches below, the model compare here ignores case.
     */
    public DeviceConfig getFirstAvailableDeviceForPlatformClassExactModelVersionAndExactOSVersion (DevicePlatform devicePlatform, DeviceClass deviceClass, ArrayList<String> badDevices) {
        logger.info(String.format("Searching for Device with Criteria : DeviceClass = [%s] and Device Platform = [%s] and Model Version [%s] and Exact OS Version [%s].",
                deviceClass.name(),
                devicePlatform.name(),
                exactDeviceModelVersion,
                exactMajorVersion + "." + exactMinorVersion + "." + exactMaintenanceVersion));

        for (DeviceConfig device : devices) {
            // All three version parts must equal the exact-version fields; for example a device at
            // 12.4.0 does not match a requested 12.4.1.
            if (device.getDevicePlatform().equals(devicePlatform)
                    && device.getDeviceClass().equals(deviceClass)
                    && device.getDeviceModelVersion().toUpperCase().equals(exactDeviceModelVersion.toUpperCase())
                    && (exactMajorVersion == device.getMajorVersion() 
                        && exactMinorVersion == device.getMinorVersion()
                        && exactMaintenanceVersion == device.getMaintenanceVersion())
                    && !badDevices.contains(device.getDeviceLabDeviceName())) {
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())) {
                    if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                        return device;
                    } else {
                        logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                device.getDeviceLabDeviceName(),
                                device.getDeviceLocation().name(),
                                env.getDeviceLabRegion().name()));
                    }
                }
            }
        }

        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if (devicePlatform.equals(DevicePlatform.IOS)) {
            retryAttempts = 10;
            waitPeriod = 300000; // 5 minute
        }
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch(Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts=Integer.parseInt(env.getDeviceConnectAttempts());
            } catch(Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        // Same retry budget as the other searches; the shared retryCount is what the final
        // exception reports as the attempt count.
        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s] and deviceModelVersion [%s]. Waiting [%s] minute before retry [%d].",
                    devicePlatform,
                    deviceClass,
                    exactMajorVersion,
                    exactMinorVersion,
                    exactMaintenanceVersion,
                    exactDeviceModelVersion,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassExactModelVersionAndExactOSVersion(devicePlatform,deviceClass,badDevices);
        }

        throw new RuntimeException(String.format("No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. After [%s] attempts.",
                devicePlatform,
                deviceClass,
                exactMajorVersion,
                exactMinorVersion,
                exactMaintenanceVersion,
                retryCount));
    }

    /**
     * Matches platform, class and exact OS version, with no model filter; otherwise follows the
     * same region, availability and retry flow.
     */
    public DeviceConfig getFirstAvailableDeviceForPlatformClassExactOSVersion (DevicePlatform devicePlatform, DeviceClass deviceClass, ArrayList<String> badDevices) {
        logger.info(String.format("Searching for Device with Criteria : DeviceClass = [%s] and Device Platform = [%s] and Exact OS Version [%s].",
                deviceClass.name(),
                devicePlatform.name(),
                exactMajorVersion + "." + exactMinorVersion + "." + exactMaintenanceVersion));

        for (DeviceConfig device : devices) {
            // With no exact version property given, the exact fields are all 0, so only devices
            // recorded as 0.0.0 would match.
            if (device.getDevicePlatform().equals(devicePlatform)
                    && device.getDeviceClass().equals(deviceClass)
                    && (exactMajorVersion == device.getMajorVersion()
                        && exactMinorVersion == device.getMinorVersion()
                        && exactMaintenanceVersion == device.getMaintenanceVersion())
                    && !badDevices.contains(device.getDeviceLabDeviceName())) {
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())) {
                    if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                        return device;
                    } else {
                        logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                device.getDeviceLabDeviceName(),
                                device.getDeviceLocation().name(),
                                env.getDeviceLabRegion().name()));
                    }
                }
            }
        }

        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if (devicePlatform.equals(DevicePlatform.IOS)) {
            retryAttempts = 10;
            waitPeriod = 300000; // 5 minute
        }
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch(Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts=Integer.parseInt(env.getDeviceConnectAttempts());
            } catch(Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting [%d] minutes before retry [%d].",
                    devicePlatform,
                    deviceClass,
                    exactMajorVersion,
                    exactMinorVersion,
                    exactMaintenanceVersion,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassExactOSVersion(devicePlatform,deviceClass,badDevices);
        }

        throw new RuntimeException(String.format("No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting 1 minute before retry [%d].",
                devicePlatform, deviceClass, exactMajorVersion, exactMinorVersion, exactMaintenanceVersion, retryCount));
    }

    /**
     * Matches platform and class, then requires the device OS version to be at or above the
     * configured minimum before asking about availability.
     */
    public  DeviceConfig getFirstAvailableDeviceForPlatformClassMinOSVersion (DevicePlatform devicePlatform, DeviceClass deviceClass, ArrayList<String> badDevices) {
        logger.info(String.format("Searching for Device with Criteria : DeviceClass = [%s] and Device Platform = [%s] and Min OS Version [%s].",
                deviceClass.name(),
                devicePlatform.name(),
                minMajorVersion + "." + minMinorVersion + "." + minMaintenanceVersion));

        for (DeviceConfig device : devices) {
           // Cheap catalogue filters come first, then region, then the version test, so the
           // availability lookup is reached only by devices that passed all of them.
           if (device.getDevicePlatform().equals(devicePlatform) &&
                    device.getDeviceClass().equals(deviceClass) && !badDevices.contains(device.getDeviceLabDeviceName())) {
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())) {
                    // Inclusive lower bound: with a minimum of 9.0.0, a device at 9.0.0 or 10.1.2
                    // passes and one at 8.9.9 does not.
                    if (deviceOSVersionMeetsMinVersion(device)) {
                        if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                            return device;
                        } else {
                            logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                    device.getDeviceLabDeviceName(),
                                    device.getDeviceLocation().name(),
                                    env.getDeviceLabRegion().name()));
                        }
                    }
                }
            }
        }

        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if (devicePlatform.equals(DevicePlatform.IOS)) {
            retryAttempts = 10;
            waitPeriod = 300000; // 5 minute
        }
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch (Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts = Integer.parseInt(env.getDeviceConnectAttempts());
            } catch (Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting [%d] minute before retry [%d].",
                    devicePlatform,
                    deviceClass,
                    minMajorVersion,
                    exactMinorVersion,
                    exactMaintenanceVersion,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassMinOSVersion(devicePlatform,deviceClass,badDevices);
        }

        throw new RuntimeException(String.format(" After Five Tries: No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting [%d] minute before retry [%d].",
                devicePlatform,
                deviceClass,
                exactMajorVersion,
                exactMinorVersion,
                exactMaintenanceVersion,
                ((waitPeriod / 1000) / 60),
                retryCount));
    }

    /**
     * Matches platform and class, then requires the device OS version to be at or below the
     * configured maximum.
     */
    public  DeviceConfig getFirstAvailableDeviceForPlatformClassMaxOSVersion(DevicePlatform devicePlatform, DeviceClass deviceClass, ArrayList<String> badDevices) {
        logger.info(String.format("Searching for Device with Criteria : DeviceClass = [%s] and Device Platform = [%s] and Max OS Version [%s].",
                deviceClass.name(),
                devicePlatform.name(),
                maxMajorVersion + "." + maxMinorVersion + "." + maxMaintenanceVersion));

        for (DeviceConfig device : devices) {
           if (device.getDevicePlatform().equals(devicePlatform) &&
                    device.getDeviceClass().equals(deviceClass) && !badDevices.contains(device.getDeviceLabDeviceName())) {
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())) {
                    // The static maximum fields are passed explicitly as the limits;
                    // deviceOSVersionMeetsMaxVersion compares against these arguments.
                    if (deviceOSVersionMeetsMaxVersion(device, maxMajorVersion, maxMinorVersion, maxMaintenanceVersion)) {
                        if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                            return device;
                        } else {
                            logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                    device.getDeviceLabDeviceName(),
                                    device.getDeviceLocation().name(),
                                    env.getDeviceLabRegion().name()));
                        }
                    }
                }
            }
        }

        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if (devicePlatform.equals(DevicePlatform.IOS)) {
            retryAttempts = 10;
            waitPeriod = 300000; // 5 minute
        }
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch (Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts = Integer.parseInt(env.getDeviceConnectAttempts());
            } catch (Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting [%d] minute before retry [%d].",
                    devicePlatform,
                    deviceClass,
                    exactMajorVersion,
                    exactMinorVersion,
                    exactMaintenanceVersion,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassMaxOSVersion(devicePlatform,deviceClass,badDevices);
        }

        throw new RuntimeException(String.format(" After Five Tries: No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting [%d] minute before retry [%d].",
                devicePlatform,
                deviceClass,
                exactMajorVersion,
                exactMinorVersion,
                exactMaintenanceVersion,
                ((waitPeriod / 1000) / 60),
                retryCount));
    }

    /**
     * Requires the device OS version to fall inside the inclusive range from the configured
     * minimum to the configured maximum.
     */
    public  DeviceConfig getFirstAvailableDeviceForPlatformClassMinOSVersionAndMaxOSVersion(DevicePlatform devicePlatform,
                                                                    DeviceClass deviceClass, ArrayList<String> badDevices) {
        logger.info(String.format("Searching for Device with Criteria : DeviceClass = [%s] and Device Platform = [%s] and Min OS Version [%s] and Max OS Version [%s].",
                deviceClass.name(),
                devicePlatform.name(),
                minMajorVersion + "." + minMinorVersion + "." + minMaintenanceVersion,
                maxMajorVersion + "." + maxMinorVersion + "." + maxMaintenanceVersion));

        for (DeviceConfig device : devices) {
           if (device.getDevicePlatform().equals(devicePlatform) &&
                    device.getDeviceClass().equals(deviceClass) && !badDevices.contains(device.getDeviceLabDeviceName())) {
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())) {
                    // Both bounds are inclusive: with 9.0.0 to 11.0.0, devices at 9.0.0, 10.3.1
                    // and 11.0.0 pass, while 11.0.1 fails the maximum test.
                    if (deviceOSVersionMeetsMinVersion(device) &&
                                deviceOSVersionMeetsMaxVersion(device, maxMajorVersion, maxMinorVersion, maxMaintenanceVersion)) {
                        if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                            return device;
                        } else {
                            logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                    device.getDeviceLabDeviceName(),
                                    device.getDeviceLocation().name(),
                                    env.getDeviceLabRegion().name()));
                        }
                    }
                }
            }
        }

        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if (devicePlatform.equals(DevicePlatform.IOS)) {
            retryAttempts = 10;
            waitPeriod = 300000; // 5 minute
        }
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch (Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts = Integer.parseInt(env.getDeviceConnectAttempts());
            } catch (Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting [%d] minute before retry [%d].",
                    devicePlatform,
                    deviceClass,
                    exactMajorVersion,
                    exactMinorVersion,
                    exactMaintenanceVersion,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassMinOSVersionAndMaxOSVersion(devicePlatform,deviceClass,badDevices);
        }

        throw new RuntimeException(String.format(" After Five Tries: No Devices available matching platform[%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s]. Waiting [%d] minute before retry [%d].",
                devicePlatform,
                deviceClass,
                exactMajorVersion,
                exactMinorVersion,
                exactMaintenanceVersion,
                ((waitPeriod / 1000) / 60),
                retryCount));
    }

    /**
     * Looks up a device by its exact lab name, comparing case-sensitively, with no platform,
     * class, region or exclusion filter; only availability is checked before returning.
     */
    public DeviceConfig getExactDeviceByName (String exactDeviceName) {
        logger.info(String.format("Searching for Device with Criteria : device name [%s].", exactDeviceName));
        for (DeviceConfig device : devices) {
            // Unlike getDeviceConfig, this match is case-sensitive, so "pixel 3" does not find a
            // device named "Pixel 3".
            if (device.getDeviceLabDeviceName().equals(exactDeviceName)) {
                if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                    return device;
                } else {
                    logger.debug(String.format("Found device [%s] but was unavailable.",
                            device.getDeviceLabDeviceName()));
                }
            }
        }

        // No iOS branch here: the defaults are always five attempts one minute apart unless the
        // environment overrides them.
        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch(Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts=Integer.parseInt(env.getDeviceConnectAttempts());
            } catch(Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching exactDeviceName [%s]. Waiting [%d] minute before retry [%d].",
                    exactDeviceName,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getExactDeviceByName(exactDeviceName);
        }

        throw new RuntimeException(String.format("After five retries: No Devices were available matching deviceName [%s]", exactDeviceName));
    }

    /**
     * Combines platform and class with the minimum OS version and an exact model version, skipping
     * names already in deviceTried.
     */
    public DeviceConfig getFirstAvailableDeviceForPlatformClassMinOSVersionAndExactModelVersion(DevicePlatform platform,
                                                                                                DeviceClass deviceClass,
                                                                                                ArrayList<String> deviceTried) {
        logger.info(String.format("Searching for Device with Criteria : device name [%s] and device model Version [%s] and device min os version [%s.%s.%s].",
                exactDeviceName, exactDeviceModelVersion, minMajorVersion, minMajorVersion, minMaintenanceVersion));

        for (DeviceConfig device : devices) {
            if (device.getDevicePlatform().equals(platform) && device.getDeviceClass().equals(deviceClass)
                    && !deviceTried.contains(device.getDeviceLabDeviceName())) {
                // The model comparison uses plain equals, so here the model version must match
                // including case, unlike the upper-cased compare in the exact-model searches.
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())
                        && deviceOSVersionMeetsMinVersion(device)
                        && device.getDeviceModelVersion().equals(exactDeviceModelVersion)) {
                    if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                        return device;
                    } else {
                        logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                device.getDeviceLabDeviceName(),
                                device.getDeviceLocation().name(),
                                env.getDeviceLabRegion().name()));
                    }
                }
            }
        }

        // Uses the five-attempt, one-minute defaults for every platform, subject to the
        // environment overrides.
        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch(Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts=Integer.parseInt(env.getDeviceConnectAttempts());
            } catch(Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform [%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s] and exactModelVersion [%s]. Waiting [%d] minute before retry [%d].",
                    platform ,
                    deviceClass,
                    minMajorVersion,
                    minMinorVersion,
                    minMaintenanceVersion,
                    exactDeviceModelVersion,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassMinOSVersionAndExactModelVersion(platform, deviceClass, deviceTried);
        }

        throw new RuntimeException(String.format("After five retries: No Devices were available matching deviceName [%s]", exactDeviceName));
    }

    /**
     * Mirror of the min-version and model search, using the maximum OS version bound instead.
     */
    public DeviceConfig getFirstAvailableDeviceForPlatformClassMaxOSVersionAndExactModelVersion(DevicePlatform platform,
                                                                                                DeviceClass deviceClass,
                                                                                                ArrayList<String> deviceTried) {

        logger.info(String.format("Searching for Device with Criteria : device name [%s] and device model Version [%s] and device min os version [%s.%s.%s].",
                exactDeviceName, exactDeviceModelVersion, maxMajorVersion, maxMajorVersion, maxMaintenanceVersion));

        for (DeviceConfig device : devices) {
            if (device.getDevicePlatform().equals(platform) && device.getDeviceClass().equals(deviceClass)
                    && !deviceTried.contains(device.getDeviceLabDeviceName())) {
                // Region, maximum version and case-sensitive model match must all hold before the
                // availability lookup is made.
                if (device.getDeviceLocation().equals(env.getDeviceLabRegion())
                        && deviceOSVersionMeetsMaxVersion(device, maxMajorVersion, maxMinorVersion, maxMaintenanceVersion)
                        && device.getDeviceModelVersion().equals(exactDeviceModelVersion)) {
                    if (apiUtil.isDeviceAvailable(device.getDeviceLabDeviceName())) {
                        return device;
                    } else {
                        logger.debug(String.format("Found device [%s] in region [%s] but was unavailable in region [%s].",
                                device.getDeviceLabDeviceName(),
                                device.getDeviceLocation().name(),
                                env.getDeviceLabRegion().name()));
                    }
                }
            }
        }

        // Uses the five-attempt, one-minute defaults for every platform, subject to the
        // environment overrides.
        int retryAttempts = 5;
        int waitPeriod = 60000; // 1 minute
        if(EnvironmentUtil.getDeviceWaitTime() != null) {
            try {
                waitPeriod = Integer.parseInt(env.getDeviceWaitTime());
            } catch(Exception e) {
                logger.error(String.format("Expception setting deviceWaitTime - [%s]", env.getDeviceWaitTime()));
            }
        }
        if(EnvironmentUtil.getDeviceConnectAttempts() != null) {
            try {
                retryAttempts=Integer.parseInt(env.getDeviceConnectAttempts());
            } catch(Exception e) {
                logger.error(String.format("Expception setting retryAttempts - [%s]", env.getDeviceConnectAttempts()));
            }
        }

        if (retryCount < retryAttempts) {
            logger.info(String.format("No Devices available matching platform [%s] and deviceClass [%s] and deviceOsVersion [%s.%s.%s] and exactModelVersion [%s]. Waiting [%d] minute before retry [%d].",
                    platform ,
                    deviceClass,
                    maxMajorVersion,
                    maxMinorVersion,
                    maxMaintenanceVersion,
                    exactDeviceModelVersion,
                    ((waitPeriod / 1000) / 60),
                    retryCount));
            retryCount++;
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getFirstAvailableDeviceForPlatformClassMaxOSVersionAndExactModelVersion(platform, deviceClass, deviceTried);
        }
        throw new RuntimeException(String.format("After five retries: No Devices were available matching deviceName [%s]", exactDeviceName));
    }

    /**
     * Compares the device version to the static minimum part by part, from major down to
     * maintenance. A higher part decides true at once, equality moves on to the next part, and a
     * lower part falls through to false. Example: device 9.1.0 against minimum 9.0.5 has equal
     * majors and a higher minor, so it returns true; device 9.0.4 has a lower maintenance part and
     * returns false.
     */
    public boolean deviceOSVersionMeetsMinVersion(DeviceConfig device) {
        logger.debug(String.format("Device OSVersion [%d.%d.%d]", device.getMajorVersion(), device.getMinorVersion(), device.getMaintenanceVersion()));
        logger.debug(String.format("Desired minimum version [%d.%d.%d]", minMajorVersion, minMinorVersion, minMaintenanceVersion));
        if (device.getMajorVersion() > minMajorVersion) {
            return true;
        } else if (device.getMajorVersion() == minMajorVersion) {
            if (device.getMinorVersion() > minMinorVersion) {
                return true;
            } else if (device.getMinorVersion() == minMinorVersion) {
                if (device.getMaintenanceVersion() > minMaintenanceVersion) {
                    return true;
                }  else if (device.getMaintenanceVersion() == minMaintenanceVersion) {
                    return true;
                }
            }
        }
        return false; //if we make it this far, the version does not meet the minimum requirement
    }

    /**
     * Mirror of the minimum check against the limits passed in, which shadow the static fields of
     * the same names. Example: device 12.4.1 against maximum 12.4.0 has equal major and minor and
     * a higher maintenance part, so it returns false; device 12.3.9 returns true at the minor
     * step.
     */
    public boolean deviceOSVersionMeetsMaxVersion(DeviceConfig device, int maxMajorVersion, int maxMinorVersion, int maxMaintenanceVersion) {
        logger.debug(String.format("Device OSVersion [%d.%d.%d]", device.getMajorVersion(), device.getMinorVersion(), device.getMaintenanceVersion()));
        // This log line names the class explicitly to read the static fields, while the
        // comparisons below use the parameters.
        logger.debug(String.format("Desired maximum version [%d.%d.%d]", DeviceSpec.maxMajorVersion, DeviceSpec.maxMinorVersion, DeviceSpec.maxMaintenanceVersion));
        if (device.getMajorVersion() < maxMajorVersion) {
            return true;
        } else if (device.getMajorVersion() == maxMajorVersion) {
            if (device.getMinorVersion() < maxMinorVersion) {
                return true;
            } else if (device.getMinorVersion() == maxMinorVersion) {
                if (device.getMaintenanceVersion() < maxMaintenanceVersion) {
                    return true;
                }  else if (device.getMaintenanceVersion() == maxMaintenanceVersion) {
                    // All three parts equal the limit, so the maximum is inclusive.
                    return true;
                }
            }
        }
        return false; //if we make it this far, the version exceeds the maximum allowed
    }

    /**
     * Returns the model filter read from the system property, or null when it was not given.
     */
    public String getExactDeviceModelVersion() {
        return exactDeviceModelVersion;
    }

    /**
     * Returns the device-name filter after underscores were replaced by spaces, or null when
     * neither name property was given.
     */
    public String getExactDeviceName() {
        return exactDeviceName;
    }
}
