package com.norvavo.auto.framework.pageframework.util.logger;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * CloseTestRun against the results database that .ci/run starts (MariaDB, schema autoresults.sql).
 * -DdbHost, -DdbUser and -DdbPassword point it elsewhere.
 */
public class CloseTestRunTest {

    @BeforeClass
    public void settings() {
        // A -D value given to the test JVM is kept; otherwise the local default is set, since
        // CloseTestRun reads these properties.
        System.setProperty("dbHost", System.getProperty("dbHost", "127.0.0.1"));
        System.setProperty("dbUser", System.getProperty("dbUser", "autoresults"));
        System.setProperty("dbPassword", System.getProperty("dbPassword", "autoresults"));
    }

    @Test
    public void closeTestRunLeavesItsRow() throws Exception {
        // a quote in a value is stored as it is: values go in as SQL parameters
        String runId = "P^^nightly^^7^^" + System.nanoTime() + "'";

        // nanoTime makes the run id unique, so rows left by earlier runs in the shared database
        // never match.
        CloseTestRun.main(new String[] {runId, "FAILED"});

        // The row is read back over a connection of its own.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + System.getProperty("dbHost") + "/autoresults",
                System.getProperty("dbUser"), System.getProperty("dbPassword"));
             PreparedStatement select = connection.prepareStatement("SELECT result, closedDate FROM runResults WHERE runId = ?")) {
            select.setString(1, runId);
            ResultSet rows = select.executeQuery();
            assertTrue(rows.next(), "no row for " + runId);
            assertEquals(rows.getString("result"), "FAILED");
            // Closing also sets the closing date.
            assertTrue(rows.getTimestamp("closedDate") != null);
        }
    }
}
