package com.norvavo.auto.util.helper;

import com.norvavo.auto.data.enums.Platform;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import org.openqa.selenium.WebDriver;

/**
 * Tells what the current driver runs on, and holds the platform that page objects are created for.
 */
public class EnvironmentHelper {
    /**
     * One value for the whole JVM, shared by all threads; null until setPlatform is called.
     */
    private static Platform platform;

    public static boolean isiOS(WebDriver driver) {
        // False for a null driver, as instanceof is false for null.
        return driver instanceof IOSDriver;
    }

    public static boolean isAndroid(WebDriver driver) {
        return driver instanceof AndroidDriver;
    }

    public static Platform getPlatform() {
        return platform;
    }

    public static void setPlatform(Platform platform) {
        EnvironmentHelper.platform = platform;
    }
}
