/*
 * Base class for TestNG test classes, with TestListener attached through @Listeners to report each
 * result. The constructor takes the shared environment configuration and a new DriverManager.
 * Before each test class it opens a driver for the configured productId. After each method it
 * resets the app when that driver is an Appium driver, and after the class it quits every driver
 * DriverManager holds.
 */
package com.norvavo.auto.base;

import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.util.driverManager.DriverManager;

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

    private static Logger logger = LogManager.getLogger(BaseSeleniumTest.class);
    protected EnvironmentConfigurationManager env;
    protected DriverManager driverManager;
    protected WebDriver webDriver;

    public BaseSeleniumTest() {
        env = EnvironmentConfigurationManager.getInstance();
        driverManager = new DriverManager();
    }


    @SuppressWarnings("deprecation")
    @BeforeClass(alwaysRun = true)
    public void beforeClass() {
        logger.info("********* Starting Test Class : " + this.getClass().getSimpleName() + " *********");
        String productId = env.getProp("productId");
        // With no productId property, no driver is opened and webDriver stays null, so the
        // instanceof check in afterMethod is false and nothing is reset.
        if (null != productId) {
            // A productId that is not a plain long, such as "12a", throws NumberFormatException
            // and fails class setup.
            webDriver = driverManager.getDriverForTests(Long.parseLong(productId));
        }
    }

    @AfterMethod(alwaysRun = true)
    public void afterMethod() {
        // Only Appium sessions are reset between methods; a plain browser driver keeps its state
        // from one method to the next within the class.
        if (webDriver instanceof AppiumDriver){
            AppiumDriver appiumDriver = (AppiumDriver) webDriver;
            appiumDriver.resetApp();
        }
    }

    @AfterClass(alwaysRun = true)
    public void afterClass() {
        // Quits every driver DriverManager counts, not just the one this class opened, since quit
        // is called by index on the static registry. Walks backwards, as each quit shrinks it.
        for (int i = DriverManager.getDriverCount() - 1; i >= 0; i--) {
            DriverManager.quit(i);
        }
        logger.info("********* Finished with Test Class :" + this.getClass().getSimpleName() + " *********");
    }
}
