/*
 * Copies the driver's screenshot into a fixed folder under the working directory and returns the
 * copy. All failures are reported through a null result and a warning, never as exceptions.
 */
package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;

/**
 * Saves a screenshot of a test's browser to test-output/screenshots/&lt;name&gt;.png.
 */
public class SnapshotManager {

    private static LogController logger = new LogController(SnapshotManager.class);

    /**
     * @return the saved file, or null when there is no driver or the screenshot failed
     */
    public File takeScreenshot(String name, WebDriver driver) {
        // A null driver is expected when no browser was started on this thread, so this check
        // comes before any cast.
        if (driver == null) {
            logger.warn(String.format("No WebDriver in this thread; no screenshot for [%s].", name));
            return null;
        }
        // The relative path resolves against the JVM's working directory.
        File target = new File("test-output/screenshots", name + ".png");
        try {
            // OutputType.FILE gives a temporary file. copyFile creates missing folders and
            // overwrites an earlier file with the same name.
            File image = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
            FileUtils.copyFile(image, target);
            logger.info(String.format("Saved screenshot [%s].", target.getPath()));
            return target;
        } catch (IOException | RuntimeException e) {
            logger.warn(String.format("Could not save screenshot [%s]: %s", name, e.getMessage()));
            return null;
        }
    }
}
