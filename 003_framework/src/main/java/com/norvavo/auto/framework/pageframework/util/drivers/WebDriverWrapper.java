package com.norvavo.auto.framework.pageframework.util.drivers;

import org.openqa.selenium.WebDriver;

/**
 * Gives the listeners the WebDriver of the current test thread, as kept by WebDriverManager.
 */
public class WebDriverWrapper extends WebDriverManager {

    /**
     * Static access to the inherited getDriver.
     */
    public static WebDriver getWebDriver() {
        return getDriver();
    }
}
