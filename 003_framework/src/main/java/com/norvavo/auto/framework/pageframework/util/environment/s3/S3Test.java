/*
 * Manual entry point that fetches one specific build file through S3Utility, then prints its name,
 * its absolute path and the customer build number from EnvironmentUtil.
 */
package com.norvavo.auto.framework.pageframework.util.environment.s3;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;

import java.io.File;

public class S3Test {

    private static EnvironmentUtil env;

    static {
        // Resolved when the class is initialized, so it is ready before main runs.
        env = EnvironmentUtil.getInstance();
    }

    public static void main(String[] args) {
        System.out.println("Testing get specific bucket");

        final S3Utility s3 = S3Utility.getInstance();
        final File file = s3.getSpecificBuild("applause-jet","android",33);

        System.out.println(file.getName());
        System.out.println(file.getAbsolutePath());

        System.out.println("Build number = " + env.getCustomerBuildNumber());


    }

}
