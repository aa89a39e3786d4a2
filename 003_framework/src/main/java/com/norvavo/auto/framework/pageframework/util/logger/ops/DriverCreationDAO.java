/*
 * Writes one row to the driverCreation table per call, opening a new MySQL JDBC connection each
 * time and closing it in finally. Every failure is printed or logged rather than thrown, so
 * callers carry on even when the database is unreachable.
 */
package com.norvavo.auto.framework.pageframework.util.logger.ops;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class DriverCreationDAO {

    private static String dbUrl = "jdbc:mysql://results-db.example/" + DBUtil.DBName;

    private static String dbClass = "com.mysql.jdbc.Driver";

    private static String username = "dbuser";
    private static String password = "<db-password>";

    private static LogController logger = new LogController(DriverCreationDAO.class);

    /**
     * A null or blank companyId is stored as 0. A non-numeric companyId makes parseInt throw
     * NumberFormatException, which the generic catch reduces to the skip-logging message. runDate
     * is bound with setObject, so the driver picks the SQL type from its Java class.
     */
    public void storeDriverException(String companyId, String runId, Object runDate, String deviceName, String createTime, String runType) {

        Connection connection = null;

        try {
            // If the driver class is not on the classpath, the ClassNotFoundException is printed
            // and nothing is written.
            Class.forName(dbClass);
            connection = DriverManager.getConnection(dbUrl, username, password);

            String sql = "INSERT INTO driverCreation (companyId,runId,runDate,deviceName,creationTime,runType) VALUES (?,?,?,?,?,?)";

            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setInt(1, (StringUtils.isNotBlank(companyId) ? Integer.parseInt(companyId) : 0));
            preparedStatement.setString(2, runId);
            preparedStatement.setObject(3, runDate);
            preparedStatement.setString(4, deviceName);
            preparedStatement.setString(5, createTime);
            preparedStatement.setString(6, runType);
            preparedStatement.executeUpdate();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception ce) {
            logger.info("Trouble accessing DB, skipping logging.");
        } finally {
            // connection stays null when loading the driver or connecting failed, so in that case
            // there is nothing to close.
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
