/*
 * TestNG retry analyzer that decides whether a failed test is rerun. Each call bumps a shared
 * retry counter, resets its own count when the method name or case description differs from the
 * last retried test, and returns true while that count stays within the limit.
 */
package com.norvavo.auto.framework.test.listeners;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.lang.reflect.Method;

import org.testng.IRetryAnalyzer;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;

public class Retry implements IRetryAnalyzer
{
    private static LogController logger = new LogController(Retry.class);
    private static TestNGListenerUtils ngListenerUtil = new TestNGListenerUtils();
    /**
     * Starts at 1, so with maxRetryCount 1 the first failure retries (1 <= 1), and the next
     * failure of the same test stops (2 > 1).
     */
    private int retryCount = 1;
    /**
     * Static, so every instance shares one limit, which defaults to 1 retry.
     */
    private static int maxRetryCount = 1;
    private String currentTestName = "";
    private String currentTestId = "";
    static
    {
        if(System.getProperty("maxRetryCount") != null)
        {
            // A non-numeric value makes parseInt throw, so class initialisation fails.
            maxRetryCount = Integer.parseInt(System.getProperty("maxRetryCount"));
            logger.info(String.format("Setting maxRetryCount to " + maxRetryCount));
        }
    }

    public boolean retry(ITestResult result)
    {
        ITestNGMethod method = result.getMethod();
        Method meth = method.getConstructorOrMethod().getMethod();

        logger.info(String.format("In Retry current method = [%s] id = [%s] and method.getName() [%s].", currentTestName, currentTestId, meth.getName()));

        // Count every retry in the environment
        EnvironmentUtil env = new EnvironmentUtil();
        env.incrementRetryRunCount();

        // if the test name changed, reset the retry count
        if(! currentTestName.equals(meth.getName()))
        {
            retryCount = 1;
            // Same method but a different case description also resets the count.
        } else if (! currentTestId.equals(ngListenerUtil.getCaseDescription(result)))
        {
            retryCount = 1;
        }
        if (retryCount <= maxRetryCount) {

            logger.info("Retry: " + retryCount + ", Rerunning Failed Test: " +  result.getTestClass().getName() );
            retryCount++;
            // Remembered so the next call can tell whether the same case failed again.
            currentTestName = meth.getName();
            currentTestId = ngListenerUtil.getCaseDescription(result);
            return true;
        }
        return false;
    }


}
