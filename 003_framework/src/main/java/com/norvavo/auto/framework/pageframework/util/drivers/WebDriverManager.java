package com.norvavo.auto.framework.pageframework.util.drivers;

import org.openqa.selenium.WebDriver;

/**
 * Stores the threaded WebDriver instances.
 */
public class WebDriverManager {
    /**
     * Per-thread storage, so parallel test methods each keep their own WebDriver; unset threads
     * read null.
     */
    private static ThreadLocal<WebDriver> threadedWebDriver = new ThreadLocal<>();

    /**
     * Retrieves the threaded WebDriver.
     *
     * @return WebDriver instance.
     */
    public static WebDriver getDriver() {
        return threadedWebDriver.get();
    }

    /**
     * Sets the WebDriver to be used in the current executing thread.
     *
     * @param driver - WebDriver instance.
     */
    public static void setWebDriver(WebDriver driver) {
        // Replaces only the current thread's driver and leaves any earlier instance running.
        threadedWebDriver.set(driver);
    }
}
