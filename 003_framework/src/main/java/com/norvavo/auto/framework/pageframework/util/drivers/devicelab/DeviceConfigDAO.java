package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;
import com.norvavo.auto.framework.pageframework.util.logger.ops.DriverExceptionDAO;
import com.mysql.jdbc.Statement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DeviceConfigDAO {


    private static String dbUrl="jdbc:mysql://autoresults.db.example/autoresults";
    private static String dbClass="com.mysql.jdbc.Driver";
    private static String username ="DB_USERNAME";
    private static String password = "DB_PASSWORD";
    private static LogController logger = new LogController(DriverExceptionDAO.class);


    /**
     * Reads all rows of the device configuration table.
     *
     * @return the rows of the table, or {@code null} if the database could not be queried
     */
    public ResultSet getAllDeviceRows() {
        // The connection is deliberately not closed here, because closing it would also close the
        // returned ResultSet before the caller reads it.
        Connection connection = null;
        try {
            // establing the connection to db
            Class.forName(dbClass);
            connection = DriverManager.getConnection(dbUrl,username,password);
            // query
            String sql = "SELECT * FROM autoresults.deviceConfigV2";
            Statement st = (Statement) connection.createStatement();
            ResultSet rs = st.executeQuery(sql);
            // The caller owns the open ResultSet and its statement and connection; each call opens
            // a new connection.
            return rs;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception ce){
            // Any other exception is only logged at info level, again returning null.
            logger.info("Trouble accessing DB, skipping logging.");
        }
        // Reached only on failure: a connection opened before it is closed, as nothing else will.
        if (connection != null) {
            try { connection.close(); } catch (SQLException e) { e.printStackTrace(); }
        }
        return null;
    }


}
