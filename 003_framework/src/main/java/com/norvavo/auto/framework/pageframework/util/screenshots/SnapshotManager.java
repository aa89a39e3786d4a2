package com.norvavo.auto.framework.pageframework.util.screenshots;

import com.norvavo.auto.framework.pageframework.util.drivers.RunUtil;
import com.norvavo.auto.framework.pageframework.util.environment.s3.S3Utility;
import com.norvavo.auto.framework.pageframework.util.logger.AtomLogger;

/**
 * A SnapshotManager stores screenshots to an Amazon S3 bucket and allows the
 * link to the screenshot in the bucket to be stored as an ATOM result.
 *
 */
public class SnapshotManager {

    // Initialize the S3 wrapper
    protected static S3Utility s3 = S3Utility.getInstance();
    /**
     * Supplies the run id for S3 keys and the test metadata for ATOM records; subclasses read it
     * directly.
     */
    protected RunUtil runUtil = RunUtil.getInstance();
    private AtomLogger atomLogger = new AtomLogger();

    /**
     * Logs the screenshot to the ATOM database
     *
     * @param snapshotUrl The S3 url of the screenshot
     * @param description A description of what the screenshot shows
     */
    public void storeSnapShotToAtom(String snapshotUrl, String description) {
        // Each call advances the run's image counter, so it must be called only once per stored
        // screenshot, or the image numbering will skip.
        atomLogger.logTestCaseScreenShotToAtom(runUtil.getRunId(),
                runUtil.getCurrentTestName(), description, runUtil.getTestCaseRunDate(), snapshotUrl,
                Integer.toString(runUtil.getNextImageCount()));
    }
}
