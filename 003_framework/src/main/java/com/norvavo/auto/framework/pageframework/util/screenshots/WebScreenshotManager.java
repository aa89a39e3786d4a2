/*
 * Saves a screenshot of the current WebDriver page as a PNG under test-output/screenshots,
 * prefixed with the run id. For native mobile app tests, as reported by EnvironmentUtil, the
 * driver is first cast to the iOS or Android type and wrapped by Selenium's Augmenter. The wrapped
 * driver replaces the stored field, so later calls use it. Failures are logged as warnings and not
 * thrown.
 */
package com.norvavo.auto.framework.pageframework.util.screenshots;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.Augmenter;

public class WebScreenshotManager extends ScreenshotManager {

    //***** FIELDS *****//
    private static EnvironmentUtil env = EnvironmentUtil.getInstance();
    private static LogController logger = new LogController(WebScreenshotManager.class);

    //***** PROPERTIES *****//
    private WebDriver webDriver;

    //***** CONSTRUCTOR *****//
    public WebScreenshotManager(WebDriver webDriver) {
        this.webDriver = webDriver;
    }

    /**
     * Takes screenshot.
     *
     * @param screenshotName the test name
     */
    public String takeScreenshot(String screenshotName) {
        try {
            // Only native app tests take this branch. Desktop and mobile web tests use the driver
            // as given.
            if(env.getIsMobileTest() && !env.getIsMobileWebTest()) {
                // A driver whose type does not match the platform check throws ClassCastException.
                // The catch below takes it, and the caller's original name is returned.
                if(env.isMobileIOSTest())
                    webDriver = (IOSDriver) webDriver;
                else
                    webDriver = (AndroidDriver) webDriver;

                // Augment the native app driver before taking the screenshot.
                webDriver = new Augmenter().augment(webDriver);
            }

            logger.debug("Taking a screenshot.");

            File imageFile = ((TakesScreenshot) webDriver).getScreenshotAs(OutputType.FILE);
            // There is no timestamp, so the same name in one run overwrites the earlier file. For
            // example, run id "R1" and name "login" give "R1_login.png".
            screenshotName = runUtil.getRunId() + "_" + screenshotName + ".png";

            String destDir = "test-output/screenshots";
            new File(destDir).mkdirs();

            String destFile =  destDir + "/" + screenshotName;

            FileUtils.copyFile(imageFile, new File(destFile));

        } catch (Exception ex) {
            logger.warn(String.format("Exception was thrown while storing the screenshot. Moving on...", ex.getMessage()));
        }
        return screenshotName;
    }
}
