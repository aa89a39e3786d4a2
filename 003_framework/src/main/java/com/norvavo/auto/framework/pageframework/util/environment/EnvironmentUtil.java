/*
 * Reads each setting through one lookup in which a JVM system property wins over an environment
 * variable. Settings are read again on every call, so later property changes are seen. Some
 * getters fall back to a default value, while the rest return null when neither source is set.
 * Values the framework sets are kept in fields. The device lab endpoint and retry count are static
 * and shared by every instance, while the other fields belong to the instance that getInstance
 * hands out.
 */
package com.norvavo.auto.framework.pageframework.util.environment;

/**
 * Settings of a run. Each value is read from a JVM system property, else from an environment
 * variable; the values the framework sets during a run are kept here.
 */
public class EnvironmentUtil {

    /**
     * Created on the first getInstance call. Instances built with the public constructor do not
     * replace it.
     */
    private static EnvironmentUtil instance;

    /** The device lab endpoint a caller named; the setting, when given, wins over it. */
    private static String testDroidApiEndpoint;

    /** Retries granted so far, counted over all instances. */
    private static int retryRunCount = 0;

    /**
     * Starts as an empty string, whereas buildBucket starts as null.
     */
    private String customerBuildNumber = "";
    private String buildBucket;
    private boolean failedTestDoReset = false;

    public EnvironmentUtil() {
    }

    public static EnvironmentUtil getInstance() {
        if (instance == null) {
            instance = new EnvironmentUtil();
        }
        return instance;
    }

    /**
     * For example, -DdbHost=db1 together with DB_HOST=db2 gives db1; when neither is set the
     * result is null.
     */
    private static String setting(String property, String variable) {
        String value = System.getProperty(property);
        return value != null ? value : System.getenv(variable);
    }

    // ***** S3 *****

    public String getS3Endpoint() {
        return setting("s3Endpoint", "S3_ENDPOINT");
    }

    public String getS3Region() {
        String region = setting("s3Region", "AWS_REGION");
        // Only when neither the property nor the variable is set.
        return region != null ? region : "us-east-1";
    }

    public String getS3AccessKey() {
        return setting("s3AccessKey", "AWS_ACCESS_KEY_ID");
    }

    public String getS3SecretKey() {
        return setting("s3SecretKey", "AWS_SECRET_ACCESS_KEY");
    }

    public String getCustomerS3BucketName() {
        return setting("customerS3BucketName", "CUSTOMER_S3_BUCKET");
    }

    public String getBuildBucket() {
        return buildBucket;
    }

    public void setBuildBucket(String buildBucket) {
        this.buildBucket = buildBucket;
    }

    public String getCustomerBuildNumber() {
        return customerBuildNumber;
    }

    public void setCustomerBuildNumber(String customerBuildNumber) {
        this.customerBuildNumber = customerBuildNumber;
    }

    // ***** Device lab *****

    public static String getTestDroidApiEndpoint() {
        String endpoint = setting("testDroidApiEndpoint", "TD_API_ENDPOINT");
        // The setter's value is used only when neither the property nor TD_API_ENDPOINT exists.
        return endpoint != null ? endpoint : testDroidApiEndpoint;
    }

    public static void setTestDroidApiEndpoint(String endpoint) {
        testDroidApiEndpoint = endpoint;
    }

    /**
     * Returned as raw text, or null, so any parsing is left to callers.
     */
    public static String getTestDroidMaxRetries() {
        return setting("testDroidMaxRetries", "TD_MAX_RETRIES");
    }

    public String getTestDroidTestRunTimeOut() {
        return setting("testDroidTestRunTimeOut", "TD_TEST_RUN_TIMEOUT");
    }

    // ***** Results database *****

    public String getDbHost() {
        String host = setting("dbHost", "DB_HOST");
        // Falls back to the local host when no host is configured.
        return host != null ? host : "127.0.0.1";
    }

    public String getDbUser() {
        return setting("dbUser", "DB_USER");
    }

    public String getDbPassword() {
        return setting("dbPassword", "DB_PASSWORD");
    }

    // ***** Test results *****

    public boolean getLogResults() {
        // true only for "true" in any letter case; any other text, or no setting at all, gives
        // false.
        return Boolean.parseBoolean(setting("logResults", "LOG_RESULTS"));
    }

    public String getTestRailUrl() {
        return setting("testRailUrl", "TESTRAIL_URL");
    }

    public String getTestRunId() {
        return setting("testRunId", "TESTRAIL_RUN_ID");
    }

    public String getCaseId() {
        return setting("caseId", "TESTRAIL_CASE_ID");
    }

    /**
     * Parsed the same way as getLogResults.
     */
    public boolean getIsMobileTest() {
        return Boolean.parseBoolean(setting("isMobileTest", "IS_MOBILE_TEST"));
    }

    public void setFailedTestDoReset(boolean failedTestDoReset) {
        this.failedTestDoReset = failedTestDoReset;
    }

    public void incrementRetryRunCount() {
        // The count only goes up; nothing here resets it.
        retryRunCount++;
    }
}
