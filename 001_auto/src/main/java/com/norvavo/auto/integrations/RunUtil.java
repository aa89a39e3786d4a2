package com.norvavo.auto.integrations;

import static java.lang.String.format;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.data.enums.DriverType;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.util.DriverManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Wait;

/**
 * Singleton class suppling run-specific information, such as the current Session ID and the
 * Platform being tested.
 */
public final class RunUtil {

    private static final Logger logger = LogManager.getLogger(RunUtil.class);

    /**
     * TestSession Id
     */
    private String testSessionId;

    /**
     * Driver Type
     */
    private DriverType driverType;

    /**
     * Test Run Id
     */
    private String runId;

    /**
     * Test Result Id
     */
    private Long testResultId;

    /**
     * Singleton Run Util instance
     */
    private static final RunUtil instance = new RunUtil();

    /**
     * The Platform being tested.
     */
    private static Platform currentPlatform;

    /**
     * Default timout for tests.
     */
    private static Duration timeout = Duration.ofSeconds(10);

    /**
     * Default polling interval for tests.
     */
    private static Duration pollingInterval = Duration.ofSeconds(1);

    /**
     * Private constructor for instance initialization.
     */
    private RunUtil() {
        // The constructor runs during static initialization of the instance field, so the
        // configuration lookup in getTestSessionId happens the first time RunUtil is loaded; a
        // failure there surfaces as a class initialization error.
        if (null == testSessionId) {
            getTestSessionId();
        }
    }

    /**
     * Set the timeout.
     *
     * @param duration The timeout duration value.
     */
    public static void setTimeout(final Duration duration) {
        // The timeout is static and shared by every caller, so changing it affects all later
        // default waits.
        timeout = duration;
    }

    /**
     * Set the timeout to a certain number of seconds.
     *
     * @param seconds The number of seconds for the timeout.
     */
    public static void setTimeout(final int seconds) {
        // For example, 30 becomes a 30 second Duration; negative seconds are passed through
        // unchanged.
        setTimeout(Duration.ofSeconds(seconds));
    }

    /**
     * Get the timeout configured for the test.
     *
     * @return The timeout duration.
     */
    public Duration getTimeout() {
        return timeout;
    }

    /**
     * Configure a new polling interval for the test.
     *
     * @param duration The duration between poll actions.
     */
    public static void setPollingInterval(final Duration duration) {
        pollingInterval = duration;
    }

    /**
     * Set the polling interval to a certain number of seconds.
     *
     * @param seconds The number of seconds to wait between polls on an exeuting wait action.
     */
    public void setPollingInterval(final int seconds) {
        // Although this overload is an instance method, it updates the same static interval as the
        // static overload.
        setPollingInterval(Duration.ofSeconds(seconds));
    }

    /**
     * Get the polling interval (time between polls within a wait) for the test.
     *
     * @return The polling interval duration.
     */
    public static Duration getPollingInterval() {
        return pollingInterval;
    }

    /**
     * Get the default custom wait configured in the testcase.
     *
     * @return The default custom wait for the testcase.
     */
    public Wait<WebDriver> getDefaultWait() {
        // Reads the static timeout and interval at call time; waits created earlier keep the
        // values they were built with.
        return getInstance().getWait(timeout, pollingInterval);
    }

    /**
     * Get a wait driver.
     *
     * @param driver          The WebDriver instance for the Wait.
     * @param paramTimeout         The timeout for the Wait.
     * @param paramPollingInterval The polling interval for the Wait.
     * @return The new wait driver.
     */
    @SuppressWarnings("unchecked")
    public Wait<WebDriver> getWait(final WebDriver driver, final Duration paramTimeout,
        final Duration paramPollingInterval) {
        // Both element lookups and general driver errors are swallowed between polls, so a wait
        // only fails once the timeout elapses.
        return new FluentWait<>(driver).withTimeout(paramTimeout).pollingEvery(paramPollingInterval)
            .ignoring(NoSuchElementException.class, WebDriverException.class);
    }

    /**
     * Get a custom wait with a specified timeout and polling interval.
     * @param  paramTimeout The timeout for the new custom wait.
     * @param  paramPollingInterval The polling interval for the custom wait.
     * @return The newly generated wait interval.
     */
    public Wait<WebDriver> getWait(final Duration paramTimeout, final Duration paramPollingInterval) {
        // Uses whatever driver DriverManager currently returns, so the wait is bound to that
        // driver at creation time and is not rebound later.
        return getWait(DriverManager.getDriver(), paramTimeout, paramPollingInterval);
    }

    /**
     * Gets the singleton instance.
     *
     * @return Singleton Instance
     */
    public static RunUtil getInstance() {
        return instance;
    }

    /**
     * Get the Platform being tested.
     *
     * @return The Platform being tested.
     */
    public static Platform getPlatform() {
        return currentPlatform;
    }

    /**
     * Set the Platform being tested.
     *
     * @param platform The Platform being tested.
     */
    public static void setPlatform(Platform platform) {
        logger.info(format("Set Platform to [%s].", platform));
        // The platform is static, so it is one value shared across all threads and all callers.
        currentPlatform = platform;
    }

    /**
     * Sets a test session ID for a local run.
     */
    public void setLocalSessionId() {
        // Second resolution only, so two local runs started within the same second get the same
        // id, e.g. "20240101:09:30:05".
        DateFormat df = new SimpleDateFormat("yyyyMMdd:HH:mm:ss", Locale.ENGLISH);
        Date today = Calendar.getInstance().getTime();
        this.testSessionId = df.format(today);
    }

    /**
     * Set test session id based on server side data.
     *
     * @param serverSideSessionId The server side session id.
     */
    public void setTestSessionId(final Long serverSideSessionId) {
        // Unboxing a null Long throws NullPointerException here.
        this.testSessionId = Long.toString(serverSideSessionId);
    }

    /**
     * Get the current Session Id.
     *
     * @return the current testSessionId.
     */
    public String getTestSessionId() {
        RunType execType = EnvironmentConfigurationManager.get().execution();
        // The id is resolved once and then cached; any execution type other than LOCAL or
        // SERVERSIDE leaves it null and this method returns null.
        if (null == this.testSessionId) {
            switch (execType) {
                case LOCAL:
                    setLocalSessionId();
                    break;
                case SERVERSIDE:
                    String tempSessionId = EnvironmentConfigurationManager.get().testSessionId();
                    if (null != tempSessionId) {
                        // Long.parseLong throws NumberFormatException if the configured id is not
                        // a decimal long; a null id leaves testSessionId null so a later call
                        // retries the lookup.
                        setTestSessionId(Long.parseLong(tempSessionId));
                    }
                    break;
                default:
                    break;
            }
        }
        return this.testSessionId;
    }

    /**
     * Get a test result id.
     *
     * @return test result id
     */
    public Long getTestResultId() {
        return this.testResultId;
    }

    /**
     * Set test result id.
     *
     * @param testResultId test result id
     */
    public void setTestResultId(final long testResultId) {
        this.testResultId = testResultId;
    }

    /**
     * Set the driver type.
     *
     * @param driverTypeStr The new driver type name.
     */
    public void setDriverType(final String driverTypeStr) {
        // The name is upper-cased with the English locale so that locale-specific case rules
        // cannot change it; an unknown name throws IllegalArgumentException and a null name throws
        // NullPointerException, and in both cases the previous driver type is kept.
        driverType = DriverType.valueOf(driverTypeStr.toUpperCase(Locale.ENGLISH));
        logger.info(format("Set DriverType to [%s].", driverType.name()));
    }

    /**
     * Get test run id.
     *
     * @return test run id.
     */
    public String getRunId() {
        return this.runId;
    }

    /**
     * Set test run id.
     *
     * @param testRunId test run id.
     */
    public void setRunId(final Long testRunId) {
        // A null argument throws NullPointerException from the unboxing.
        this.runId = Long.toString(testRunId);
        logger.info(format("Set RunId to [%s].", this.runId));
    }

    /**
     * Get current driver type to use for tests run.
     *
     * @return the current driver type.
     */
    public DriverType getDriverType() {
        return driverType;
    }
}
