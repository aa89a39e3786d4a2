/*
 * Writes one row per driver exception into the driverMetrics table of a MySQL database, opening a
 * new JDBC connection for each call and closing it afterwards. Connection settings live in static
 * fields shared by all instances, and failures are printed or logged instead of being passed to
 * the caller.
 */
package com.norvavo.auto.framework.pageframework.util.logger.ops;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class DriverMetricsDAO {

	private static String dbUrl = "jdbc:mysql://metrics-db.example/metricsdb";
	private static String dbClass = "com.mysql.jdbc.Driver";
	private static String username = "<DB_USERNAME>";
	private static String password = "<DB_PASSWORD>";
	private static LogController logger = new LogController(DriverMetricsDAO.class);
	 
	
	/**
	 * Binds the ten arguments in order to placeholders 1–5 and 7–11 of the insert, with
	 * placeholder 6 (endTime) always null; every argument is bound as a string except runDate,
	 * which goes through setObject so the driver picks its SQL type.
	 */
	public void storeDriverException(String companyId, String runId, Object runDate, String deviceName, String createTime,
			String connectionStatus, String driverException, String driverExceptionShort, String labProjectName,
			String runType) {

		Connection connection = null;
		try {
			// Loads the driver class by name before asking DriverManager for a connection; if the
			// class is missing, the ClassNotFoundException is printed and no row is written.
			Class.forName(dbClass);
			connection = DriverManager.getConnection(dbUrl, username, password);
			String sql = "INSERT INTO driverMetrics (companyId,runId,runDate,deviceName,creationTime,endTime, connectionStatus, driverException, driverExceptionShort, labProjectName, runType) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			 PreparedStatement preparedStatement = connection.prepareStatement(sql);
	            preparedStatement.setString(1,companyId);
	            preparedStatement.setString(2, runId);
	            preparedStatement.setObject(3,runDate);
	            preparedStatement.setString(4, deviceName);
	            preparedStatement.setString(5, createTime);
	            // no end time is known when the exception is stored
	            preparedStatement.setNull(6, Types.NULL);
	            preparedStatement.setString(7, connectionStatus);
	            preparedStatement.setString(8, driverException);
	            preparedStatement.setString(9, driverExceptionShort);
	            preparedStatement.setString(10, labProjectName);
	            preparedStatement.setString(11, runType);
	            // Runs the insert with no explicit commit, relying on the connection's default
	            // auto-commit mode.
	            preparedStatement.executeUpdate();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch(Exception e){
			logger.info("Trouble accessing DB, skipping logging.");
		} finally {
			// The connection stays null when loading the class or connecting failed, so closing is
			// skipped in that case.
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
