/*
 * Holds fixed strings giving the results database's name and its login values.
 */
package com.norvavo.auto.framework.test.listeners;

final class DBUtil {
    public static final String DBUser = "DB_USER";
    public static final String DBPass = "DB_PASSWORD";
    public static final String DBName = "autoresults";
}
