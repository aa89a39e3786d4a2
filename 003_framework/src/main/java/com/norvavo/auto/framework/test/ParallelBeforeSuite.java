package com.norvavo.auto.framework.test;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import org.testng.ITestContext;
import org.testng.annotations.BeforeSuite;

/**
 * A class used to properly configure the suite when using parallel test execution.
 */
public class ParallelBeforeSuite {
    private static LogController logger = new LogController(ParallelBeforeSuite.class);
    private int MAX_THREAD_COUNT = 10;

    @BeforeSuite
    public void beforeSuite(ITestContext context) throws Exception {
        String threadCountString = System.getProperty("threadCount");
        String xmlString = context.getSuite().getXmlSuite().toXml();
        int threadCount;
        if (threadCountString == null) {
            // Get the thread count value from the xml suite. If it is not set, set thread count to 1.
            if (!xmlString.contains("thread-count")) {
                logger.info("Thread count value has not been set. Please set the thread count value via " +
                        "the command line (-DthreadCount) or in the suite xml (thread-count).");
                threadCount = 1;
            } else {
                threadCount = context.getSuite().getXmlSuite().getThreadCount();
            }
        } else {
            // A non-numeric -DthreadCount throws NumberFormatException here and aborts the suite
            // setup.
            threadCount = Integer.parseInt(threadCountString);
        }
        // The command-line value wins over the suite xml; zero or negative counts pass this check
        // unchanged.
        if (threadCount > MAX_THREAD_COUNT) {
            logger.info("Thread count is too large. Maximum thread count is " + MAX_THREAD_COUNT + ".");
            // Exits the whole JVM rather than failing the suite, so no tests run and no report is
            // written.
            System.exit(-1);
        }
        // Set the suite xml to parallel methods.
        logger.info("Setting parallel value to 'methods'.");
        // Forced to method-level parallelism whatever the xml declared, so per-thread drivers must
        // be set inside each test method's thread.
        context.getSuite().getXmlSuite().setParallel("methods");
        // Set the thread count for the suite xml.
        logger.info("Setting thread count to '" + threadCount + "'.");
        context.getSuite().getXmlSuite().setThreadCount(threadCount);
    }
}
