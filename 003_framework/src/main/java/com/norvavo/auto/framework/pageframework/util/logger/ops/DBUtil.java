/*
 * Package-private constants naming the results database account and schema. The DAOs here read
 * DBName.
 */
package com.norvavo.auto.framework.pageframework.util.logger.ops;

 final class DBUtil {


    public static final String DBUser = "dbuser";
    public static final String DBPass = "<db-password>";
    public static final String DBName = "autoresults";

}
