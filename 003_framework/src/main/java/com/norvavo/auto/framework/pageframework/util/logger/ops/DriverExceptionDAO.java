/*
 * Records one driver exception per call in the driverExceptions table. Each call opens its own
 * MySQL connection and closes it in finally. Any failure is printed or logged, never propagated,
 * so a database outage does not interrupt the caller.
 */
package com.norvavo.auto.framework.pageframework.util.logger.ops;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class DriverExceptionDAO {

    private static String dbUrl = "jdbc:mysql://results-db.example/" + DBUtil.DBName;

    private static String dbClass = "com.mysql.jdbc.Driver";

    private static String username = "dbuser";
    private static String password = "<db-password>";

    private static LogController logger = new LogController(DriverExceptionDAO.class);

    /**
     * The binding order follows the INSERT column list, not the parameter list: runId goes to
     * position 1 and companyId to position 2. A null or blank companyId becomes 0. A non-numeric
     * one ends in the generic catch with only an info message.
     */
    public void storeDriverException(String companyId, String runId, Object runDate, String deviceName, String driverException, String labProjectName, String runType) {

        Connection connection = null;

        try {
            Class.forName(dbClass);
            connection = DriverManager.getConnection(dbUrl, username, password);

            String sql = "INSERT INTO driverExceptions (runId, companyId,runDate,deviceName,driverException, labProjectName, runType) VALUES (?,?,?,?,?,?,?)";

            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setString(1, runId);
            preparedStatement.setInt(2, (StringUtils.isNotBlank(companyId) ? Integer.parseInt(companyId) : 0));
            preparedStatement.setObject(3, runDate);
            preparedStatement.setString(4, deviceName);
            preparedStatement.setString(5, driverException);
            preparedStatement.setString(6, labProjectName);
            preparedStatement.setString(7, runType);
            preparedStatement.executeUpdate();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception ce) {
            logger.info("Trouble accessing DB, skipping logging.");
        } finally {
            // The close runs on every path where a connection was obtained, including after a
            // failed insert.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
