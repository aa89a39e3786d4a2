/*
 * TestNG listener that reports each test outcome to TestRail when result logging is on, takes a
 * screenshot for non-mobile runs and writes progress to log4j. Every outcome handler finds the
 * TestRail case id through getCaseID, which parses the text of the test method's @Test annotation
 * from getDescriptionAttribute. The environment singleton supplies the logging switch, run id,
 * mobile flag and fallback case id, and a failure records a reset flag back on it. The suite start
 * and finish hooks and the success-percentage hook are overridden to do nothing.
 */
package com.norvavo.auto.framework.test;

import com.norvavo.auto.framework.pageframework.util.drivers.SnapshotManager;
import com.norvavo.auto.framework.pageframework.util.drivers.WebDriverWrapper;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.TestRailLogger;
import com.norvavo.auto.framework.pageframework.util.logger.testrail.TestRailStatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.annotations.Test;

public class TestListener extends TestListenerAdapter {

    private Logger logger = Logger.getLogger(TestListener.class);
    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    private WebDriverWrapper wrapper = new WebDriverWrapper();
    private TestRailLogger testRailLogger = new TestRailLogger();

    /**
     * Static, so every listener instance shares one screenshot manager.
     */
    private static SnapshotManager screenCap = new SnapshotManager();

    public void onStart(ITestContext testContext) {
        //Prevents default behavior from TestNG
    }

    public void onFinish(ITestContext testContext) {
        //Prevents default behavior from TestNG
    }

    public void onTestStart(ITestResult result) {
        logger.warn("========================== Starting test " + result.getName() + "==============================");
    }

    public void onTestSuccess(ITestResult result) {
        // Posting to TestRail happens only when the environment enables result logging; the run id
        // also comes from the environment.
        if(env.getLogResults()){
            // TestRail status 1: passed
            testRailLogger.logResult(env.getTestRunId(), getCaseID(result), TestRailStatus.PASSED.getValue());
        }

        logger.warn("Test Result : Passed");

        ITestNGMethod method = result.getMethod();
        // The screenshot is named after the Java method name, not the TestNG display name.
        String testName = method.getConstructorOrMethod().getMethod().getName();
        // Mobile runs skip the screenshot and use no web driver here.
        if (!env.getIsMobileTest()){
            screenCap.takeScreenshot(testName, WebDriverWrapper.getWebDriver());
        }

        logger.warn(String.format("Test Passed [" + getCaseID(result) + "]"));

    }

    public void onTestFailure(ITestResult result) {
        if(env.getLogResults()){
            // TestRail status 5: failed
            testRailLogger.logResult(env.getTestRunId(), getCaseID(result), TestRailStatus.FAILED.getValue());
        }

        ITestNGMethod method = result.getMethod();
        String testName = method.getConstructorOrMethod().getMethod().getName();
        if (!env.getIsMobileTest()){
            screenCap.takeScreenshot(testName, WebDriverWrapper.getWebDriver());
        }

        logger.warn("Test Result : Fail [" + getCaseID(result) + "]");
        // Sets a flag on the shared environment singleton recording that a test failed; nothing in
        // this class clears it.
        env.setFailedTestDoReset(true);
    }

    public void onTestFailedButWithinSuccessPercentage(ITestResult result) {
        //Prevents default behavior from TestNG
    }

    public void onTestSkipped(ITestResult result) {
        if(env.getLogResults()) {
            // A skipped test is reported with the RETEST status, not as failed.
            testRailLogger.logResult(env.getTestRunId(), getCaseID(result), TestRailStatus.RETEST.getValue());
        }

        ITestNGMethod method = result.getMethod();
        String testName = method.getConstructorOrMethod().getMethod().getName();
        if (!env.getIsMobileTest()){
            screenCap.takeScreenshot(testName, WebDriverWrapper.getWebDriver());
        }

        logger.warn(String.format("Test Skipped [" + getCaseID(result) + "]"));
    }

    private String getDescriptionAttribute(ITestResult tr){
        ITestNGMethod method = tr.getMethod();
        Method m = method.getConstructorOrMethod().getMethod();
        //Use the @Test annotation of the method if it carries a description
        Test test = m.getAnnotation(Test.class);
        if (test != null && test.toString().contains("description")) {
            return test.toString();
        } else {
            return "";
        }
    }

    private String getCaseID(ITestResult testResult){
        List<String> ids = new ArrayList<String>();
        String idsString = getDescriptionAttribute(testResult);
        // No @Test description on the method (e.g. a class-level @Test): no case id.
        if (idsString.isEmpty()) {
            return "";
        }
        // Takes the text between the first "(" and the first ")" of the annotation string.
        idsString = idsString.substring(idsString.indexOf("(") + 1, idsString.indexOf(")"));
        // Each comma-separated part is one annotation attribute such as description=123&456; only
        // parts containing "description" are read for ids.
        String atts[] = idsString.split(",");
        for (String key : atts) {
            if (key.contains("description")) {
                // Keeps only what follows the first "=", so a description such as "123&456" gives
                // ids 123 and 456. A value holding a comma is split apart by the earlier split on
                // ",". The quotes that Java 9+ puts around string values are dropped.
                String idStringsRaw = key.split("=")[1].replace("\"", "");
                String idStrings[] = idStringsRaw.split("&");
                for (String id : idStrings) {
                    // A "param" id takes the case id from the environment and stops reading any
                    // ids after it in that description.
                    if(id.equals("param")){
                        ids.add(env.getCaseId());
                        break;
                    }
                    ids.add(id);
                    logger.debug("Adding - " + id + " to ids to log");
                }
            }
        }
        // Only the first collected id is used, so a description of "123&456" reports case "123".
        return ids.get(0);
    }
}
