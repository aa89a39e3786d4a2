package com.norvavo.auto.framework.pageframework.util.drivers;

import io.appium.java_client.AppiumDriver;

/**
 * Stores the threaded AppiumDriver instances.
 */
public class AppiumDriverManager {
    /**
     * Each thread sees only the driver it set itself, so parallel tests never share a session; a
     * thread that never set one gets null.
     */
    private static ThreadLocal<AppiumDriver> threadedAppiumDriver = new ThreadLocal<>();

    /**
     * Retrieves the threaded AppiumDriver.
     *
     * @return AppiumDriver instance.
     */
    public static AppiumDriver getDriver() {
        return threadedAppiumDriver.get();
    }

    /**
     * Sets the AppiumDriver to be used in the current executing thread.
     *
     * @param driver - AppiumDriver instance.
     */
    public static void setAppiumDriver(AppiumDriver driver) {
        // Overwrites this thread's slot without quitting the previous driver; other threads are
        // untouched.
        threadedAppiumDriver.set(driver);
    }
}
