/*
 * Captures a screenshot from an Appium driver and copies it as a PNG into test-output/screenshots.
 * The file name joins the run id from the inherited RunUtil, the caller's name and the current
 * time in milliseconds, so repeated calls with one name do not overwrite each other. Any failure
 * is logged as a warning and not thrown, and the method still returns a name to the caller.
 */
package com.norvavo.auto.framework.pageframework.util.screenshots;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.AppiumDriver;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;

public class MobileScreenshotManager extends ScreenshotManager {

    //***** FIELDS *****//
    private static EnvironmentUtil env = EnvironmentUtil.getInstance();
    private static LogController logger = new LogController(MobileScreenshotManager.class);

    //***** PROPERTIES *****//
    private AppiumDriver driver;
    //***** CONSTRUCTOR *****//

    public MobileScreenshotManager(AppiumDriver<?> driver) {
        this.driver = driver;
    }

    /**
     * Takes screenshot.
     *
     * @param screenshotName the test name
     */
    public String takeRemoteDeviceScreenshot(String screenshotName) {
        try {
            logger.debug("Taking a screenshot.");

            // A driver that cannot be cast to TakesScreenshot throws here, and the catch block
            // below handles it.
            File imageFile = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
            // For example, run id "R1" and name "login" give "R1_login_<millis>.png".
            screenshotName = runUtil.getRunId() + "_" + screenshotName + "_" + System.currentTimeMillis() + ".png";

            String destDir = "test-output/screenshots";
            // mkdirs creates missing parent folders and does nothing if the folder exists. The
            // relative path is resolved against the process working directory.
            new File(destDir).mkdirs();

            String destFile =  destDir + "/" + screenshotName;

            FileUtils.copyFile(imageFile, new File(destFile));
        } catch (Exception ex) {
            logger.warn(String.format("Exception was thrown while storing the screenshot. Moving on...", ex.getMessage()));
        }
        // If the failure came before the rename, the caller's original name comes back. Otherwise
        // the full file name comes back, even if the copy failed.
        return screenshotName;
    }
}
