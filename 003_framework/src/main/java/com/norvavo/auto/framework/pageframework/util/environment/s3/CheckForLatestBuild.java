/*
 * Command-line check that reads a bucket name and build prefix from system properties and asks
 * S3Utility whether a new build exists. It turns that answer into a TestNG assertion and the
 * process exit status.
 */
package com.norvavo.auto.framework.pageframework.util.environment.s3;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import org.testng.Assert;

public class CheckForLatestBuild {

    private static S3Utility s3;
    private static LogController logger;

    static {
        s3 = S3Utility.getInstance();
        logger = new LogController(CheckForLatestBuild.class);
    }


    public static void main(String[] args) {

        // System.getProperty returns null for an unset property, and that null is passed on to
        // checkForNewBuild unchanged.
        String bucketName = System.getProperty("bucketName");
        String prefix = System.getProperty("buildPrefix");

        logger.info(String.format("buildName = [%s] and prefix = [%s]", bucketName, prefix));

        int returnCode = s3.checkForNewBuild(bucketName, prefix);

        // Only a return code of 0 counts as success. Any other value takes the failing branch.
        if (returnCode == 0) {
            Assert.assertTrue(true);
            System.exit(0);
        } else {
            Assert.assertTrue(false);
            System.exit(1);
        }

    }


}
