package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

/**
 * Connection settings for the results database.
 */
final class DBUtil {
    /** Username to log into DB */
    public static final String DBUser = "DB_USERNAME";

    /** Password for DB */
    public static final String DBPass = "DB_PASSWORD";

    /** Name of the database we are connecting to */
    public static final String DBName = "autoresults";

}
