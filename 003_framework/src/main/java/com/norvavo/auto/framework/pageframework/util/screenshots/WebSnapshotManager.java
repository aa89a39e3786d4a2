package com.norvavo.auto.framework.pageframework.util.screenshots;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.environment.s3.S3Utility;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.Augmenter;

/**
 * Provides functionality for saving web page screenshots to S3 buckets and
 * storing the link as an ATOM result
 *
 */
public class WebSnapshotManager extends SnapshotManager {

    private static EnvironmentUtil env = EnvironmentUtil.getInstance();
    private static LogController logger = new LogController(WebSnapshotManager.class);
    /**
     * Hides the inherited static s3 field. Both come from getInstance, so this class and its
     * parent use whatever instance that call returns.
     */
    private static S3Utility s3 = S3Utility.getInstance();
    private WebDriver webDriver;

    /**
     * Constructor for ATOM snapshots for a web test
     *
     * @param webDriver The Selenium driver currently controlling the web page
     */
    public WebSnapshotManager(final WebDriver webDriver) {
        this.webDriver = webDriver;
    }

    /**
     * Captures a screenshot of the full page under test and stores it in S3
     *
     * @param snapshotName The name of the screenshot, as you want it to appear in
     *                     the S3 bucket; recommended to use only numbers and
     *                     letters-- no spaces or special characters.
     * @return The link to the file in the S3 bucket
     */
    public String takeSnapShot(final String snapshotName) {
        return storeSnapshotToS3(snapshotName, "");
    }

    /**
     * Captures a screenshot of the full page under test and stores it in S3
     *
     * @param snapshotName The name of the screenshot, as you want it to appear in
     *                     the S3 bucket; recommended to use only numbers and
     *                     letters-- no spaces or special characters.
     * @param description  A description of what the screenshot shows
     * @return The link to the file in the S3 bucket
     */
    public String takeSnapShot(final String snapshotName, final String description) {
        return storeSnapshotToS3(snapshotName, description);
    }

    /**
     * Takes a screenshot, stores it to S3 and sets the ATOM
     * log results
     *
     * @param snapshotName The name of the screenshot, as you want it to appear in
     *                     the S3 bucket; recommended to use only numbers and
     *                     letters-- no spaces or special characters.
     * @param description  A description of what the screenshot shows
     * @return The link to the file in the S3 bucket
     */
    private String storeSnapshotToS3(String snapshotName, final String description) {

        // For mobile tests that are not mobile web tests, augment the driver
        // before taking the screenshot

        if (env.getIsMobileTest() && !env.getIsMobileWebTest()) {
            if (env.isMobileIOSTest()) {
                // These casts only throw ClassCastException when the driver is not of the expected
                // platform type; they leave the reference otherwise unchanged.
                webDriver = (IOSDriver) webDriver;
            } else {
                webDriver = (AndroidDriver) webDriver;
            }

            // Augmenting adds remote-driver capabilities such as TakesScreenshot, which the cast
            // below depends on for native mobile sessions.
            webDriver = new Augmenter().augment(webDriver);
        }

        logger.debug("Taking a screenshot.");
        File screenshotFile = ((TakesScreenshot) webDriver).getScreenshotAs(OutputType.FILE);
        // Same key scheme as the mobile manager: runId_name_millis.png, e.g.
        // "42_home_1700000000000.png".
        snapshotName = runUtil.getRunId() + "_" + snapshotName + "_" + System.currentTimeMillis() + ".png";
        // The upload happens before any logging, so a failed upload stops the method before
        // anything is written to ATOM.
        s3.writeStringFileInBucket(snapshotName, screenshotFile);
        logger.info(String.format("Stored snapshot here - [%s ]", s3.getSignedS3URLForObject(snapshotName)));

        if (env.getLogATOMResults()) {
            storeSnapShotToAtom(s3.getSignedS3URLForObject(snapshotName), description);
        }
        return s3.getSignedS3URLForObject(snapshotName);
    }
}
