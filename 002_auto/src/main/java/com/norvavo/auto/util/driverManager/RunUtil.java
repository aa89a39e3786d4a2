package com.norvavo.auto.util.driverManager;

import com.norvavo.auto.data.enums.DriverType;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton used to store information about the current run. Includes the test session id and test result id.
 */
public class RunUtil {

    private static Logger logger = LogManager.getLogger(RunUtil.class);
    private String testSessionId;
    private DriverType driverType;

    private String runId;
    /**
     * The result id is per thread, so parallel tests each see their own value; a thread that never
     * set it gets null.
     */
    private ThreadLocal<Long> testResultId = new ThreadLocal<>();

    private static final RunUtil instance = new RunUtil();

    /**
     * Read once at class load; getTestSessionId instead uses the static getRunType call.
     */
    private static EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();

    /**
     * The field is always null at this point, so every instance starts with a local timestamp
     * session id.
     */
    private RunUtil() {
        if (testSessionId == null) {
            setLocalSessionId();
        }
    }

    /**
     * Getter for singleton instance of RunUtil
     * @return The instance of RunUtil to use
     */
    public static RunUtil getInstance() {
        return instance;
    }

    /**
     * Sets the test session id to the current timestamp
     */
    public void setLocalSessionId() {
        // Second precision, for example 20240105:14:03:09, so two calls in the same second give
        // the same id.
        DateFormat df = new SimpleDateFormat("yyyyMMdd:HH:mm:ss");
        Date today = Calendar.getInstance().getTime();
        testSessionId = df.format(today);
    }

    /**
     * Unboxes the argument, so a null id throws NullPointerException.
     */
    public void setTestSessionId(Long serverSideSessionId) {
        testSessionId = Long.toString(serverSideSessionId);
    }

    /**
     * Gets the test session id that started the test
     * @return The test session id
     */
    public String getTestSessionId() {
        //For local runs, a null session id is reset to a local timestamp
        if (EnvironmentConfigurationManager.getRunType().equals(RunType.LOCAL) && testSessionId == null) {
            setLocalSessionId();
        }
        return testSessionId;
    }

    public Long getTestResultId() {
        return testResultId.get();
    }

    public void setTestResultId(long testResultId) {
        this.testResultId.set(testResultId);
    }

    /**
     * Matching ignores case, so "chrome" becomes CHROME; an unknown name throws
     * IllegalArgumentException and a null one NullPointerException.
     */
    public void setDriverType(String driverTypeStr) {
        driverType = DriverType.valueOf(driverTypeStr.toUpperCase());
        logger.info(String.format("Set DriverType to [%s].", driverType.name()));
    }

    public String getRunId() {
        return runId;
    }

    /**
     * Unboxes the argument, so a null id throws NullPointerException.
     */
    public void setRunId(Long testRunId) {
        this.runId = Long.toString(testRunId);
        logger.info(String.format("Set RunId to [%s].", this.runId));
    }

    /**
     * Gets DriverType that was set
     * @return The DriverType to use
     */
    public DriverType getDriverType() {
        return driverType;
    }
}
