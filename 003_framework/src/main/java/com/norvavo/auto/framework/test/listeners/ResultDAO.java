package com.norvavo.auto.framework.test.listeners;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class stores scenario results to the results DB.
 */
public class ResultDAO {

	private static String dbUrl = "jdbc:mysql://results-db.example/autoresults";

	private static String dbClass = "com.mysql.jdbc.Driver";

	private static String username = "DB_USER";
	private static String password = "DB_PASSWORD";
	private static LogController logger = new LogController(ResultDAO.class);

/**
	 * Stores the scenario results to the DB. Any failure is reported and otherwise ignored.
	 *
	 * @param companyId               A platform specific enterprise Id.
	 * @param productId               A platform specific product Id of an enterprise.
	 * @param runId                   A unique run Id
	 * @param runDate                 A run date.
	 * @param testName                The name of the test.
	 * @param testTags                The tags of the test.
	 * @param testDescription         A broader description of an automation script.
	 * @param testExecutionTime       The length of time an automation script takes to run.
	 * @param testMethodFailureReason The failure reason of a scenario failed or skipped.
	 * @param buildId                 The Automation Build Id when a scenario runs.
	 * @param customerBuildId         The customer's Build Id that is under test when a scenario runs.
	 * @param deviceType              device type which the scenario is run against.
	 * @param deviceName              device name which the scenario is run against.
	 * @param operatingSystem         operating system of the device.
	 * @param osVersion               operating system version of the device.
	 * @param manufacturer            manufacturer of the device.
	 * @param s3LogUrl                location of the run log.
	 * @param result                  The final scenario result - passed, failed, skipped.
	 */

	public void storeScenarioResult(String companyId, String productId, String runId, Object runDate, String testName, String testTags,
			String testDescription, int testExecutionTime, String testMethodFailureReason, String buildId, String customerBuildId,
			String deviceType, String deviceName, String operatingSystem, String osVersion, String manufacturer, String s3LogUrl, String result) {

		// Declared outside the try so the finally block can close it even when a later step
		// throws.
		Connection connection = null;
		PreparedStatement preparedStatement;
		try {
		// Loads the MySQL driver class before asking DriverManager for a connection.
		Class.forName(dbClass);

		connection = DriverManager.getConnection(dbUrl, username, password);
		// The column order here is not the parameter order below: result is bound at index 14,
		// ahead of operatingSystem through s3LogUrl, so both lists must change together.
		String sql = "INSERT INTO results (companyId, productId, runId, runDate, testName, testTags, testDescription, testExecutionTime,"
				+ "testMethodFailureReason,buildId,customerBuildId,deviceType,deviceName,result, operatingSystem,osVersion,manufacturer,s3LogUrl) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		preparedStatement = connection.prepareStatement(sql);
		// companyId and productId must be decimal integer strings; null or non-numeric input
		// throws NumberFormatException, which falls to the generic catch and skips the insert.
		preparedStatement.setInt(1, Integer.parseInt(companyId));
		preparedStatement.setInt(2, Integer.parseInt(productId));
		preparedStatement.setString(3, runId);
		// runDate is an Object so the driver picks the SQL type from its runtime class.
		preparedStatement.setObject(4, runDate);
		preparedStatement.setString(5, testName);
		preparedStatement.setString(6, testTags);
		preparedStatement.setString(7, testDescription);
		preparedStatement.setInt(8, testExecutionTime);
		preparedStatement.setString(9, testMethodFailureReason);
		preparedStatement.setString(10, buildId);
		preparedStatement.setString(11, customerBuildId);
		preparedStatement.setString(12, deviceType);
		preparedStatement.setString(13, deviceName);
		preparedStatement.setString(14, result);
		preparedStatement.setString(15, operatingSystem);
		preparedStatement.setString(16, osVersion);
		preparedStatement.setString(17, manufacturer);
		preparedStatement.setString(18, s3LogUrl);
		// One row per call; no duplicate check is made here.
		preparedStatement.executeUpdate();

		} catch (ClassNotFoundException e) {
			 e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception ce){
		    // Catches anything not matched above, including the number parsing failures.
		    logger.info("Trouble accessing DB, skipping logging.");
        } finally {
			// Connection is null when the driver load or connect step failed, so there is nothing
			// to close.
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
