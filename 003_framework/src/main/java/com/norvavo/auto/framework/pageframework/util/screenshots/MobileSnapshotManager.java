package com.norvavo.auto.framework.pageframework.util.screenshots;

import com.norvavo.auto.framework.pageframework.util.drivers.DriverProvider;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.AppiumDriver;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;

/**
 * Provides functionality for saving Android- and iOS-native page screenshots on
 * the remote device to S3 buckets and storing the link as an ATOM result
 *
 */

public class MobileSnapshotManager extends SnapshotManager {

    private static EnvironmentUtil env = EnvironmentUtil.getInstance();
    private static LogController logger = new LogController(MobileSnapshotManager.class);
    /**
     * Typed as the raw AppiumDriver; the screenshot step relies only on it implementing
     * TakesScreenshot.
     */
    private AppiumDriver driver;

    /**
     * Constructor for ATOM snapshots for a native mobile app test
     *
     * @param driver The Appium driver currently controlling the application
     */
    public MobileSnapshotManager(final AppiumDriver<?> driver) {
        this.driver = driver;
    }

    /**
     * Captures a screenshot on the remote device under test and stores it in S3
     *
     * @param snapShotName The name of the screenshot, as you want it to appear in
     *                     the S3 bucket; recommended to use only numbers and
     *                     letters-- no spaces or special characters.
     * @return The link to the file in the S3 bucket
     */
    public String takeRemoteDeviceSnapShot(final String snapShotName) {
        return storeSnapShotToS3(snapShotName, "");
    }

    /**
     * Captures a screenshot on the remote device under test and stores it in S3
     *
     * @param snapShotName The name of the screenshot, as you want it to appear in
     *                     the S3 bucket; recommended to use only numbers and
     *                     letters-- no spaces or special characters.
     * @param description  Note or necessary description you want to add to the test screenshot
     * @return The link to the file in the S3 bucket
     */
    public String takeRemoteDeviewSnapShotWithDescription(final String snapShotName, final String description) {
        return storeSnapShotToS3(snapShotName, description);
    }

    /**
     * Takes a screenshot, stores it to S3 and sets the ATOM log results
     *
     * @param snapShotName The name of the screenshot, as you want it to appear in
     *                     the S3 bucket; recommended to use only numbers and
     *                     letters-- no spaces or special characters.
     * @param description  A description of what the screenshot shows
     * @return The link to the file in the S3 bucket
     */
    private String storeSnapShotToS3(String snapShotName, final String description) {
        File screenshotFile = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);

        // The key is rebuilt from the run id, the caller's name and the current millisecond, so
        // repeated names in one run rarely collide; for run id 42 and name "login" it gives
        // "42_login_1700000000000.png".
        snapShotName = runUtil.getRunId() + "_" + snapShotName + "_" + System.currentTimeMillis() + ".png";
        s3.writeStringFileInBucket(snapShotName, screenshotFile);

        logger.info(String.format("Stored snapshot here - [%s ]", s3.getSignedS3URLForObject(snapShotName)));

        // For AWS Device Farm runs, move the screenshot into the Appium screenshots directory
        if (env.getDriverProvider() == DriverProvider.AWS_DF) {
            // Falls back to the JVM temp directory when the Appium property is unset, and to a
            // relative path if neither property is set.
            String snapShotDirectory = System.getProperty("appium.screenshots.dir", System.getProperty("java.io.tmpdir", ""));
            // The renamed file gets a second ".png" appended, since the key already ends in one.
            // The result of renameTo is ignored, so a failed move is silent. After a successful
            // move, screenshotFile no longer points to a readable path, which matters for any step
            // added later that reads it.
            screenshotFile.renameTo(new File(snapShotDirectory, String.format("%s.png", snapShotName)));
        }

        /* If it's a TEST_DROID_SERVER_SIDE run, copy the snapshot to a directory in the
         * working directory named 'screenshots/'*/
        if (env.getDriverProvider() == DriverProvider.TEST_DROID_SERVER_SIDE) {
            // The directory is relative to the JVM working directory; copyFile creates missing
            // parent directories.
            String snapShotDirectory = System.getProperty("user.dir") + "/screenshots/";
            File testDroidServerSideSnapshot = new File(snapShotDirectory + snapShotName);
            logger.info(String.format(
                    "Creating a snapshot in '%s' with name '%s' for a TestDroid server-side run.", snapShotDirectory,
                    snapShotName));
            try {
                FileUtils.copyFile(screenshotFile, testDroidServerSideSnapshot);
            } catch (IOException e) {
                // A failed copy is only printed, and the S3 upload and return value still go
                // ahead.
                e.printStackTrace();
            }
        }

        if (env.getLogATOMResults()) {
            storeSnapShotToAtom(s3.getSignedS3URLForObject(snapShotName), description);
        }
        // A fresh signed URL is requested on each call, so the logged, ATOM-stored and returned
        // links may differ when signing depends on time.
        return s3.getSignedS3URLForObject(snapShotName);
    }
}
