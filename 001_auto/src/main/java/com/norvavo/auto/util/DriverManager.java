package com.norvavo.auto.util;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.data.enums.DriverType;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.integrations.RunUtil;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.ConnectionMetricsDto;
import com.norvavo.auto.util.autoapi.DriverConnectionMetricStatus;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileCommand;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.remote.AppiumCommandExecutor;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;

import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;
import org.openqa.selenium.safari.SafariOptions;

/**
 * Utility class to manage driver instances that will execute functional tests.
 */
public final class DriverManager {

    private static final Logger logger = LogManager.getLogger();
    /**
     * A ConcurrentHashMap, so getDriver or quitDriver calls from several test threads can use it
     * at the same time.
     */
    private static Map<Long, WebDriver> driverMap = new ConcurrentHashMap<>();
    private static WebDriver lastDriver;
    private static final Gson gsonLenient = new GsonBuilder().setLenient().create();

    private static void printCapabilities(Capabilities caps, String targetHost) {
        logger.info("Starting driver to host = '" + targetHost + "' using capabilities " + gsonLenient.toJson(caps.asMap()));
    }

    private DriverManager() {

    }

    /**
     * Gets the last active driver from storage if available or throws an exception.
     *
     * @return WebDriver instance.
     */
    public static WebDriver getDriver() {
        // This is the driver most recently created by getDriver(long, ...), which may belong to
        // any session. quitDriver does not clear it.
        if (lastDriver != null) {
            return lastDriver;
        }
        throw new UnsupportedOperationException("Attempted to get last driver, but no driver was set up.");
    }

    /**
     * Gets the driver instance based from valid test session ID or throws an exception.
     *
     * @param sessionId unique ID of the test session of which the driver will be pulled from.
     * @return WebDriver instance.
     */
    public static WebDriver getDriver(long sessionId) {
        // No per-test override is passed, so the driver uses only the defaults, config
        // capabilities and environment desired capabilities.
        return getDriver(sessionId, null, "Unknown");
    }

    /**
     * Gets an instance of the driver based from the configuration of the {@code sessionId}.
     * If a driver already exists for the given session ID, it will return that one.
     * Else, this method will create a new instance of the driver.
     *
     * @param sessionId                 unique ID of the test session of which the driver will be pulled from or created based from.
     * @param capabilityOverridePerTest a function that will provide a mutated set of {@link
     *                                  MutableCapabilities}, previously from {@link EnvironmentConfigurationManager}.
     * @param testClassName             the calling test class' name (for logging)
     * @return WebDriver instance
     */
    public static WebDriver getDriver(long sessionId,
                                      final Function<Capabilities, MutableCapabilities> capabilityOverridePerTest,
                                      final String testClassName) {
        // Do we already have a driver for this sessionId? If so, reuse.
        if (driverMap.containsKey(sessionId)) {
            // An existing driver is returned as is, so capabilityOverridePerTest and any config
            // change are ignored once a driver exists for this session.
            logger.info("No Capability Overriding.  sessionId={}/class={}, driver already exists", sessionId, testClassName);
            return driverMap.get(sessionId);
        }

        // Or is this a new session? If so, get a new driver.
        final WebDriverConfig config = SessionManager.getConfigBySessionId(sessionId);
        // Driverless runs are rejected before any capabilities are built or a connection is
        // attempted.
        if (config.getRunType() == RunType.DRIVERLESS) {
            throw new UnsupportedOperationException("Cannot get a driver when running in driverless mode.");
        }

        logger.debug("Setting up driver. Driver type [{}].", config.getDriverTypeString().toUpperCase(Locale.ENGLISH));

        LocalTime driverRequestStartTime = LocalTime.now();

        WebDriver driver;
        if (config.getRunType() == RunType.LOCAL) {
            driver = getLocalDriverByType(config, capabilityOverridePerTest);

        } else {
            try {
                driver = getRemoteDriverByType(config, capabilityOverridePerTest);
            } catch (RuntimeException e) {
                recordConnectionMetrics(DriverConnectionMetricStatus.FAIL,
                        ChronoUnit.SECONDS.between(driverRequestStartTime, LocalTime.now()), e.getMessage());
                throw e;
            }
            // Local runs skip this block, so no connection metrics are ever recorded for them.
            DriverConnectionMetricStatus connectStatus = DriverConnectionMetricStatus.SUCCESS;
            // The duration is whole seconds between two wall-clock times of day, truncated toward
            // zero, so a 2.9 second connect records 2. A request that spans midnight gives a
            // negative value.
            long durationSeconds = ChronoUnit.SECONDS.between(driverRequestStartTime, LocalTime.now());
            // Only reached after getRemoteDriverByType returns, so the status sent here is SUCCESS
            // with no error message; a failed creation sent FAIL with its message above.
            recordConnectionMetrics(connectStatus, durationSeconds, null);
        }

        // The platform is set only after the driver has been created, so a failed creation leaves
        // the previous platform in place.
        RunUtil.setPlatform(Platform.getPlatform(config.getFactoryKey()));

        // Store the driver.
        lastDriver = driver;
        // The same driver becomes both the per-session entry and the one getDriver() with no
        // arguments returns; the most recently created driver wins, even if its session was
        // already quit.
        driverMap.put(sessionId, driver);
        return driver;
    }

    /**
     * Attempts to quit a driver instance based from a valid session ID. Logs an error if no driver is found.
     *
     * @param sessionId unique ID of the test session of which the driver will be pulled from.
     */
    public static void quitDriver(long sessionId) {
        if (!driverMap.containsKey(sessionId)) {
            // Session IDs of zero or below are logged with a "Local" prefix, e.g. -1 shows as
            // "Local-1"; positive IDs are logged as the bare number.
            logger.error("No driver found in DriverManager map with session ID [{}]. Nothing to quit.", sessionId > 0 ? sessionId : "Local" + sessionId);
            return;
        }

        try {
            // remove() both drops the entry and returns the driver, so even if quit() throws, the
            // session is no longer mapped and a later getDriver for this ID builds a new driver.
            driverMap.remove(sessionId).quit();
        } catch (WebDriverException e) {
            // A WebDriverException from quit() is only logged; the method still reaches the
            // "Driver quit" log and returns normally.
            logger.warn("Encountered error while trying to quit driver. This is likely because Selenium lost the session.");
        }

        logger.info("Driver quit for session id [{}].", sessionId > 0 ? sessionId : "Local" + sessionId);
    }

    /**
     * Get a local instance of a driver based on the driver type.
     *
     * @param config The {@link WebDriverConfig} used to construct the driver
     * @return A local instance of the driver
     */
    static WebDriver getLocalDriverByType(@NonNull WebDriverConfig config,
                                          final Function<Capabilities, MutableCapabilities> capabilityOverridePerTest) {
        DriverType driverType = config.getDriverType();
        MutableCapabilities desiredCapabilities = config.getDesiredCapabilities();
        desiredCapabilities = getDefaultCapabilities(driverType, desiredCapabilities, capabilityOverridePerTest);

        printCapabilities(desiredCapabilities, "LOCALMODE");


        switch (driverType) {
            case CHROME:
                return new ChromeDriver(desiredCapabilities);
            case FIREFOX:
                return new FirefoxDriver(desiredCapabilities);
            case SAFARI:
                return new SafariDriver(desiredCapabilities);
            case EDGE:
                return new EdgeDriver(desiredCapabilities);
            case INTERNETEXPLORER:
                return new InternetExplorerDriver(desiredCapabilities);
            case ANDROID:
                return new AndroidDriver(config.getUrl(), desiredCapabilities);
            case IOS:
                return new IOSDriver(config.getUrl(), desiredCapabilities);
            case MOBILENATIVE:
                return new AppiumDriver(config.getUrl(), desiredCapabilities);
            default:
                // Unlisted types fail here after the capabilities have already been built and
                // logged.
                throw new RuntimeException(String.format("Cannot instantiate a local driver of type [%s].", config.getDriverType()));
        }
    }

    /**
     * Constructs a remote driver based on the driver type.
     *
     * @param config The {@link WebDriverConfig} used to construct the driver
     * @return A remote instance of the driver
     */
    private static WebDriver getRemoteDriverByType(@NonNull WebDriverConfig config,
                                                   final Function<Capabilities, MutableCapabilities> capabilityOverridePerTest) {

        DriverType driverType = config.getDriverType();
        MutableCapabilities configDesiredCapabilities = config.getDesiredCapabilities();

        final MutableCapabilities webDriverConfigDesiredCapabilities = getDefaultCapabilities(driverType, configDesiredCapabilities, capabilityOverridePerTest);

        // Only the log text uses "NULL" when the URL is missing; the null URL itself is still
        // passed to the command executor below.
        printCapabilities(webDriverConfigDesiredCapabilities, config.getUrl() == null ? "NULL" : config.getUrl().toExternalForm());

        // The remote driver class is chosen by the configured OS name, not by driverType. Any OS
        // other than Android or iOS, case-insensitively, gets a plain RemoteWebDriver.
        switch (config.getOsName().toUpperCase(Locale.ENGLISH)) {
            case "ANDROID":
                return new AndroidDriver(
                        new AppiumCommandExecutor(
                                MobileCommand.commandRepository,
                                config.getUrl(),
                                new CustomOkHttpClientFactory(Duration.ofHours(3),
                                        Duration.ofHours(3),
                                        "AutoClient",
                                        config.getClientSessionId())),
                        webDriverConfigDesiredCapabilities);
            case "IOS":
                return new IOSDriver(
                        new AppiumCommandExecutor(
                                MobileCommand.commandRepository,
                                config.getUrl(),
                                new CustomOkHttpClientFactory(Duration.ofHours(3),
                                        Duration.ofHours(3),
                                        "AutoClient",
                                        config.getClientSessionId())),
                        webDriverConfigDesiredCapabilities);
            default:
                return new RemoteWebDriver(
                        new HttpCommandExecutor(ImmutableMap.of(),
                                config.getUrl(),
                                new CustomOkHttpClientFactory(Duration.ofHours(3),
                                        Duration.ofHours(3),
                                        "AutoClient",
                                        config.getClientSessionId())),
                        webDriverConfigDesiredCapabilities);
        }
    }

    /**
     * Merge order, later winning: the caller's currentCapabilities, then the environment
     * desiredCaps. The per-test function then sees the merged set, and performance logging is
     * applied last so an override cannot remove it.
     */
    static MutableCapabilities overrideCaps(MutableCapabilities currentCapabilities,
                                            final Function<Capabilities, MutableCapabilities> capabilityOverridePerTest) {
        // Read the config and merge it in, overwriting the old values.
        currentCapabilities.merge(EnvironmentConfigurationManager.parseDesiredCapabilities(
                EnvironmentConfigurationManager.get().desiredCaps()));

        MutableCapabilities finalCapabilities = currentCapabilities;

        // If the capabilityOverridePerTest is specified, call back into the consumer
        // and allow the test writer to look at the merged capabilities and provide further changes,
        // then use those if present.
        if (capabilityOverridePerTest != null) {
            // The function receives the merged instance itself, so it can mutate it directly and
            // return null; the mutations still take effect.
            MutableCapabilities overrideCapabilities = capabilityOverridePerTest.apply(finalCapabilities);
            if (overrideCapabilities != null) {
                logger.info("Test writer is overriding capabilities existing={}, new={}", currentCapabilities, overrideCapabilities);
                // A non-null return replaces the merged capabilities entirely, so anything the
                // override does not carry over, such as browser defaults or environment caps, is
                // dropped.
                finalCapabilities = overrideCapabilities;
            }
        }

        if (EnvironmentConfigurationManager.get().performanceLogging()) {
            LoggingPreferences logPrefs = new LoggingPreferences();
            logPrefs.enable("performance", Level.ALL);
            // This is written onto whichever capabilities object is final, including a per-test
            // replacement.
            finalCapabilities.setCapability("loggingPrefs", logPrefs);
            logger.info("performanceLogging=true - enabled performance logging.");
        }
        return finalCapabilities;
    }

    /**
     * Get the desired capabilities exclusive to the browser or OS being used.
     *
     * @param driverType                The type of driver being used
     * @param configDesiredCapabilities A list of capabilities that were set in the configuration file.
     * @return A {@link MutableCapabilities} instance that will be used by the driver
     */
    static MutableCapabilities getDefaultCapabilities(DriverType driverType,
                                                      MutableCapabilities configDesiredCapabilities,
                                                      final Function<Capabilities, MutableCapabilities> capabilityOverridePerTest) {
        MutableCapabilities defaultBrowserCapabilities;

        switch (driverType) {
            case CHROME:
                defaultBrowserCapabilities = new MutableCapabilities(new ChromeOptions().asMap());
                break;
            case FIREFOX:
                defaultBrowserCapabilities = new MutableCapabilities(new FirefoxOptions().asMap());
                break;
            case SAFARI:
                defaultBrowserCapabilities = new MutableCapabilities(new SafariOptions().asMap());
                break;
            case EDGE:
                defaultBrowserCapabilities = new MutableCapabilities(new EdgeOptions().asMap());
                break;
            case INTERNETEXPLORER:
                defaultBrowserCapabilities = new MutableCapabilities(new InternetExplorerOptions().asMap());
                break;
            // Mobile and any other types start from empty capabilities and rely on config and
            // overrides for everything.
            default:
                defaultBrowserCapabilities = new MutableCapabilities();
                break;
        }

        // Configured capabilities are merged over the browser defaults, so a value set in the
        // config overrides the matching default key.
        defaultBrowserCapabilities.merge(configDesiredCapabilities);

        return overrideCaps(defaultBrowserCapabilities, capabilityOverridePerTest);
    }

    /**
     * Sends a metric to track which drivers successfully connect to remote devices. Local testing does not record metrics.
     *
     * @param status            The {@link DriverConnectionMetricStatus} of the connection
     * @param durationInSeconds How long the driver took to connect, in seconds
     * @param errorMsg          The error message to report if the connection failed
     */
    private static void recordConnectionMetrics(@NonNull DriverConnectionMetricStatus status,
                                               long durationInSeconds,
                                               String errorMsg) {

        logger.debug("Recording connection metrics.");

        try {
            ConnectionMetricsDto metrics = new ConnectionMetricsDto()
                    .setDriverId(EnvironmentConfigurationManager.get().driverId())
                    .setSessionId(RunUtil.getInstance().getTestSessionId())
                    .setDuration(durationInSeconds)
                    .setStatus(status)
                    .setErrorMessage(errorMsg);

            // The call runs synchronously; a slow metrics endpoint delays the return of getDriver.
            AutoApiClient.getClient().createDriverConnectionMetric(metrics).execute();
        } catch (RuntimeException | IOException e) {
            // For any failure, just warn. A failed metrics update is not a failure of the test.
            logger.warn("Connection metrics update failed: " + e.getMessage());
        }
    }
}
