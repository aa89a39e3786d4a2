package com.norvavo.auto.framework.test.listeners;

import org.testng.ITestResult;

/**
 * Helpers for the TestNG listeners.
 */
public class TestNGListenerUtils {

    /**
     * @return the description of the result's test method (its case ids), or null if it has none
     */
    public String getCaseDescription(ITestResult result) {
        // Taken from the description attribute of the method's @Test annotation.
        return result.getMethod().getDescription();
    }
}
