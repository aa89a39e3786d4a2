/*
 * TestNG base class that opens a driver once per test class when a product id is configured,
 * resets the app after each test method when that driver is an Appium driver, and quits drivers by
 * index when the class finishes.
 */
package com.norvavo.auto.base;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.integrations.base.TestListener;
import com.norvavo.auto.util.DriverManager;

import io.appium.java_client.AppiumDriver;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.testng.annotations.AfterClass;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Listeners;

@Listeners({TestListener.class})
public class BaseSeleniumTest {

    private static final Logger logger = LogManager.getLogger(BaseSeleniumTest.class);
    protected DriverManager driverManager = new DriverManager();
    protected WebDriver webDriver;

    @BeforeClass(alwaysRun = true)
    public void beforeClass() {
        logger.info("********* Starting Test Class : " + this.getClass().getSimpleName() + " *********");

        Long productId = EnvironmentConfigurationManager.get().productId();

        // With no product id, webDriver stays null and no driver is requested.
        if (null != productId) {
            webDriver = driverManager.getDriverForTests(productId);
        }
    }

    @AfterMethod(alwaysRun = true)
    public void afterMethod() {
        // A plain web driver or a null one fails this check and skips the reset.
        if (webDriver instanceof AppiumDriver) {
            ((AppiumDriver) webDriver).resetApp();
        }
    }

    @AfterClass(alwaysRun = true)
    public void afterClass() {
        // Count and quit are static, so this loop works on DriverManager's shared drivers by index
        // rather than on webDriver.
        for (int index = 0; index < DriverManager.getDriverCount(); index++) {
            DriverManager.quit(index);
        }

        logger.info("********* Finished with Test Class :" + this.getClass().getSimpleName() + " *********");
    }
}
