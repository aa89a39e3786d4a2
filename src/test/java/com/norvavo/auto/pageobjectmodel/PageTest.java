/*
 * Gives each test class one WebDriver for its whole lifetime. openDriver saves the current run
 * type and forces LOCAL so DriverManager builds a local driver from the "chrome" config.
 * quitDriver quits only that driver and restores the saved run type. Subclasses load pages through
 * open, which resolves a page name via TestEnvironment.page.
 */
package com.norvavo.auto.pageobjectmodel;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.util.driverManager.DriverManager;

import org.openqa.selenium.WebDriver;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;

/**
 * Opens a local headless Chromium through DriverManager's LOCAL path (/cfg/chrome.json, factory key
 * WebDesktopChrome) for the test class, and puts the run type back afterwards.
 */
public abstract class PageTest {
    static {
        TestEnvironment.init();
    }

    protected final EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
    protected WebDriver driver;
    private RunType runType;

    @BeforeClass
    public void openDriver() {
        runType = EnvironmentConfigurationManager.getRunType();
        env.overrideRunType(RunType.LOCAL);
        driver = new DriverManager().getDriver(null, "chrome", 0);
    }

    @AfterClass(alwaysRun = true)
    public void quitDriver() {
        // Counts down, so if quit removes an entry, the indices still to visit stay valid; the
        // identity check leaves any other open drivers running.
        for (int i = DriverManager.getDriverCount() - 1; i >= 0; i--) {
            if (DriverManager.getDriver(i) == driver) {
                DriverManager.quit(i);
            }
        }
        env.overrideRunType(runType);
    }

    protected void open(String page) {
        driver.get(TestEnvironment.page(page));
    }
}
