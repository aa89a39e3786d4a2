/*
 * Stores one test scenario result per call in the results table, and counts stored results by run
 * and outcome. Each method opens its own MySQL connection and closes it in finally, so the two
 * calls share no connection state. storeScenarioResult validates companyId, productId and buildId
 * before inserting and catches every exception. getResultCountById falls back to 0 when loading
 * the driver or running the query fails.
 */
package com.norvavo.auto.framework.pageframework.util.logger.ops;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class ResultDAO {

    private static String dbUrl = "jdbc:mysql://results-db.example/" + DBUtil.DBName;

    private static String dbClass = "com.mysql.jdbc.Driver";

    private static String username = "dbuser";
    private static String password = "<db-password>";

    private static LogController logger = new LogController(ResultDAO.class);

    /**
     * Validation runs after the statement is prepared but before executeUpdate, so a malformed id
     * leaves the table untouched. The resulting RuntimeException is caught below and only logged
     * with its message and stack trace. The 18 placeholders follow the SQL column order, which
     * puts result at position 14 even though it is the method's last parameter.
     */
    public void storeScenarioResult(String companyId, String productId, String runId, Object runDate, String testName,
                                    String testTags, String testDescription, int testExecutionTime, String testMethodFailureReason,
                                    String buildId, String customerBuildId, String deviceType, String deviceName,
                                    String operatingSystem, String osVersion, String manufacturer, String s3LogUrl, String result) {
        Connection connection = null;

        try {
            Class.forName(dbClass);
            connection = DriverManager.getConnection(dbUrl, username, password);

            String sql = "INSERT INTO results (companyId, productId, runId, runDate, testName, testTags, testDescription, testExecutionTime,"
                    + "testMethodFailureReason,buildId,customerBuildId,deviceType,deviceName,result, operatingSystem,osVersion,manufacturer,s3LogUrl) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            // StringUtils.isNumeric accepts only digits, so values like "-5", "1.0" or " 7" are
            // rejected, while "42" passes and is bound as int 42. A digit string beyond int range,
            // such as "3000000000", passes this check. parseInt then throws NumberFormatException,
            // which lands in the same generic catch.
            if (companyId == null || (companyId.length() == 0) || !StringUtils.isNumeric(companyId)) {
                throw new RuntimeException("CompanyId is badly formed: " + companyId);
            }

            preparedStatement.setInt(1, Integer.parseInt(companyId));

            if (productId == null || (productId.length() == 0) || !StringUtils.isNumeric(productId)) {
                throw new RuntimeException("productId is badly formed: " + productId);
            }

            preparedStatement.setInt(2, Integer.parseInt(productId));
            preparedStatement.setString(3, runId);
            preparedStatement.setObject(4, runDate);
            preparedStatement.setString(5, testName);
            preparedStatement.setString(6, testTags);
            preparedStatement.setString(7, testDescription);
            preparedStatement.setInt(8, testExecutionTime);
            preparedStatement.setString(9, testMethodFailureReason);
            // buildId must be all digits, yet it is bound as a string at position 10.
            if (buildId == null || (buildId.length() == 0) || !StringUtils.isNumeric(buildId)) {
                throw new RuntimeException("buildId is badly formed: " + buildId);
            }
            preparedStatement.setString(10, buildId);
            preparedStatement.setString(11, customerBuildId);
            preparedStatement.setString(12, deviceType);
            preparedStatement.setString(13, deviceName);
            // Column 14 in the INSERT is result, so it is bound here and the device columns follow
            // it.
            preparedStatement.setString(14, result);
            preparedStatement.setString(15, operatingSystem);
            preparedStatement.setString(16, osVersion);
            preparedStatement.setString(17, manufacturer);
            preparedStatement.setString(18, s3LogUrl);

            preparedStatement.executeUpdate();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception ce) {
            logger.info("Trouble accessing DB, skipping logging.[" + ce.getMessage() + "]");
            ce.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns how many rows in results have both the given runId and result value. For example, a
     * run with 12 rows carrying that value returns 12. On a class-loading or SQL error the failure
     * is logged and the initial 0 is returned, so that case looks the same as a run with no
     * matching rows.
     */
    public int getResultCountById(String result, String runId) {
        Connection connection = null;
        int resultCount = 0;
        try {
            Class.forName(dbClass);
            connection = DriverManager.getConnection(dbUrl, username, password);

            // The table is qualified with DBUtil.DBName, the same schema that dbUrl connects to.
            final String selectSql = "SELECT count(resultsId) FROM " + DBUtil.DBName + ".results where runId=? and result=?";

            PreparedStatement stmt = connection.prepareStatement(selectSql);
            stmt.setString(1, runId);
            stmt.setString(2, result);
            ResultSet rs = stmt.executeQuery();

            // COUNT without GROUP BY yields exactly one row, so this loop assigns resultCount
            // once.
            while (rs.next()) {
                resultCount = rs.getInt(1);
            }

            logger.debug(String.format("Fetching [%s] Result for runId [%s] is [%s].", result, runId, resultCount));
        }
        catch (ClassNotFoundException e) {
            logger.error("ClassNotFoundException was thrown.");
            e.printStackTrace();
        }
        catch (SQLException e) {
            logger.error("SQLException was thrown. Error = " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (SQLException e) {
                logger.error("SQLException was thrown. Error = " + e.getMessage());
                e.printStackTrace();
            }
        }

        return resultCount;
    }




}
