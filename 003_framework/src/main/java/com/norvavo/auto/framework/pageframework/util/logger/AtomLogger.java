package com.norvavo.auto.framework.pageframework.util.logger;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes run results to ATOM, the results database (schema: autoresults.sql). Host, user and
 * password come from EnvironmentUtil.
 */
public class AtomLogger {

    private static String dbClass = "com.mysql.jdbc.Driver";
    private static String dbName = "autoresults";

    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    private LogController logger = new LogController(AtomLogger.class);

    /**
     * Stores the closing result of a test run.
     *
     * @param runId  the id of the run
     * @param result the result the run closed with, e.g. PASSED or FAILED
     */
    public void logClosingRunResult(String runId, String result) {
        // Without a port in the host, the MySQL default port is used.
        String dbUrl = "jdbc:mysql://" + env.getDbHost() + "/" + dbName;
        try {
            // Loading the class registers the driver with DriverManager; without the connector on
            // the classpath this throws ClassNotFoundException.
            Class.forName(dbClass);
            // try-with-resources closes the statement and then the connection, also when the
            // insert fails.
            try (Connection connection = DriverManager.getConnection(dbUrl, env.getDbUser(), env.getDbPassword());
                 PreparedStatement statement = connection.prepareStatement(
                         "INSERT INTO runResults (runId, result) VALUES (?,?)")) {
                statement.setString(1, runId);
                statement.setString(2, result);
                statement.executeUpdate();
                logger.info(String.format("Closed run [%s] with result [%s].", runId, result));
            }
        } catch (ClassNotFoundException | SQLException e) {
            logger.error("Could not log the closing run result: " + e.getMessage());
        }
    }
}
