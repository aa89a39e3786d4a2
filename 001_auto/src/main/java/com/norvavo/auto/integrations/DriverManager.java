package com.norvavo.auto.integrations;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.data.enums.DriverType;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.util.CustomOkHttpClientFactory;
import com.norvavo.auto.util.WebDriverConfig;
import com.norvavo.auto.util.autoapi.AutoApi;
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
 * The Webdriver Manager used to pull and create web drivers
 */
public final class DriverManager {

  private static final Logger logger = LogManager.getLogger();
  /**
   * The lenient Gson is used only to log capabilities.
   */
  private static final Gson gsonLenient = new GsonBuilder().setLenient().create();
  private static final AutoApi client = AutoApiClient.getClient();
  /**
   * Keyed by client session id, so a second driver for the same config replaces the first in the
   * map, and quitDrivers will no longer quit the first one.
   */
  private static final Map<String, WebDriver> driverMap = new ConcurrentHashMap<>();

  private DriverManager() {}

  private static void printCapabilities(Capabilities caps, String targetHost) {
    logger.info(
        "Starting driver to host = '" + targetHost + "' using capabilities "
            + gsonLenient.toJson(caps.asMap()));
  }

  /**
   * quit all drivers after test is finished
   */
  public static void quitDrivers() {
    // A driver whose quit fails (e.g. a lost session) does not stop the others from quitting.
    driverMap.values().forEach(driver -> {
      try {
        driver.quit();
      } catch (WebDriverException e) {
        logger.warn("Encountered error while trying to quit driver. This is likely because Selenium lost the session.");
      }
    });
    driverMap.clear();
  }

  /**
   * Gets the driver from the {@link WebDriverConfig}.
   * This method will add the driver to an internal map.
   *
   * Calling this method with a config that has a RunType of Driverless will result
   * in an Exception.
   *
   * @param config The given {@link WebDriverConfig}
   * @return A constructed driver
   */
  public static WebDriver getDriver(WebDriverConfig config) {
    return getDriver(config, null);
  }

  /**
   * Gets the driver from the {@link WebDriverConfig}.
   * This method uses the given {@code overrider} function to modify the present {@code desired capabilities}
   * of the driver.
   * The method will also add the driver to an internal map.
   *
   * Calling this method with a config that has a RunType of Driverless will result
   * in an Exception.
   *
   * @param config The given {@link WebDriverConfig}
   * @param overrider the given function to modify the {@code desired capabilities} of the driver.
   * @return A constructed driver
   */
  public static WebDriver getDriver(
      WebDriverConfig config,
      Function<Capabilities, MutableCapabilities> overrider
  ) {
    // DO not allow any requests for a driver if this is a driverless config
    if (config.getRunType() == RunType.DRIVERLESS)
      throw new UnsupportedOperationException("Cannot get a driver when running in driverless mode.");

    logger.debug(
        "Setting up driver. Driver type [{}]. {}",
        config.getDriverTypeString().toUpperCase(Locale.ENGLISH),
        config.getClientSessionId()
    );

    LocalTime driverRequestStartTime = LocalTime.now();
    WebDriver driver;
    // Both LOCAL and LOCALWAPI build drivers in this process. Every other run type goes to a
    // remote host and records connection metrics.
    if (config.getRunType() != RunType.LOCAL && config.getRunType() != RunType.LOCALWAPI) {
      driver = getRemoteDriverByType(config, overrider);
      // The metric for successful driver connections
      DriverConnectionMetricStatus connectStatus = DriverConnectionMetricStatus.SUCCESS;
      // Whole seconds, rounded down; a 1.9s connection is recorded as 1. A remote start that
      // throws records nothing, because the exception leaves before this line.
      long durationSeconds = ChronoUnit.SECONDS.between(driverRequestStartTime, LocalTime.now());
      recordConnectionMetrics(connectStatus, durationSeconds, null);
    } else {
      driver = getLocalDriverByType(config, overrider);

    }

    // Stored only after creation succeeds; a failed start leaves no entry in the map. The map
    // holds one driver per session id, so one stored earlier under this id is quit first.
    if (driverMap.containsKey(config.getClientSessionId())) {
      quitDriver(config.getClientSessionId());
    }
    driverMap.put(config.getClientSessionId(), driver);
    return driver;
  }

  /**
   * Attempt to quit the {@link WebDriver} referenced by the given {@code sessionId}.
   * Will fail silently if cannot quit.
   *
   * @param sessionId - WebDriver client session id
   */
  public static void quitDriver(String sessionId) {

    // Unknown ids are logged and ignored, so calling this twice for one id is harmless.
    if (!driverMap.containsKey(sessionId)) {
      logger.error(
          "No driver found in DriverManager map with session ID [{}]. Nothing to quit.",
          sessionId
      );
      return;
    }

    try {
      // The entry is removed before quit(), so even when quit throws, the driver is no longer
      // tracked.
      driverMap.remove(sessionId).quit();
    } catch (WebDriverException e) {
      logger.warn(
          "Encountered error while trying to quit driver. This is " +
              "likely because Selenium lost the session."
      );
    }

    logger.info("Driver quit for session id [{}].", sessionId);
  }

  /**
   * get a local webDriver by driver type
   *
   * @param config the config to build local driver by
   * @param overrider the function to modify the desired capabilities
   * @return webDriver
   */
  static WebDriver getLocalDriverByType(
      @NonNull WebDriverConfig config,
      Function<Capabilities, MutableCapabilities> overrider
  ) {
    DriverType driverType = config.getDriverType();
    MutableCapabilities desiredCapabilities = config.getDesiredCapabilities();
    MutableCapabilities defaultCapabilities = getDefaultCapabilities(driverType, desiredCapabilities, overrider);

    printCapabilities(defaultCapabilities, "LOCALMODE");
    switch (driverType) {
      case CHROME:
        return new ChromeDriver(defaultCapabilities);
      case FIREFOX:
        return new FirefoxDriver(defaultCapabilities);
      case SAFARI:
        return new SafariDriver(defaultCapabilities);
      case EDGE:
        return new EdgeDriver(defaultCapabilities);
      case INTERNETEXPLORER:
        return new InternetExplorerDriver(defaultCapabilities);
      case ANDROID:
        // The mobile drivers need the Appium server URL from the config even in local mode; the
        // browsers start a local driver.
        return new AndroidDriver(config.getUrl(), defaultCapabilities);
      case IOS:
        return new IOSDriver(config.getUrl(), defaultCapabilities);
      case MOBILENATIVE:
        return new AppiumDriver(config.getUrl(), defaultCapabilities);
      default:
        throw new RuntimeException(String.format(
            "Cannot instantiate a local driver of type [%s].",
            config.getDriverType()
        ));
    }
  }

  /**
   * get a remote webDriver by the config's OS name
   *
   * @param config the config to build remote driver by
   * @param overrider the function to modify the desired capabilities
   * @return webDriver
   */
  private static WebDriver getRemoteDriverByType(
      @NonNull WebDriverConfig config,
      Function<Capabilities, MutableCapabilities> overrider
  ) {
    DriverType driverType = config.getDriverType();
    MutableCapabilities configDesiredCapabilities = config.getDesiredCapabilities();
    MutableCapabilities webDriverConfigDesiredCapabilities = getDefaultCapabilities(
        driverType,
        configDesiredCapabilities,
        overrider
    );

    printCapabilities(webDriverConfigDesiredCapabilities, config.getUrl() == null ? "NULL" : config.getUrl().toExternalForm());
    // The remote route follows the OS name, not the driver type; any OS other than Android or iOS
    // gets a plain RemoteWebDriver. A null OS name throws a NullPointerException.
    switch (config.getOsName().toUpperCase(Locale.ENGLISH)) {
      case "ANDROID":
        return new AndroidDriver(
          new AppiumCommandExecutor(
              MobileCommand.commandRepository,
              config.getUrl(),
              new CustomOkHttpClientFactory(
                  Duration.ofHours(3),
                  Duration.ofHours(3),
                  "Applause",
                  config.getClientSessionId()
              )
          ),
          webDriverConfigDesiredCapabilities
      );
      case "IOS":
        return new IOSDriver(
          new AppiumCommandExecutor(
             MobileCommand.commandRepository,
             config.getUrl(),
             new CustomOkHttpClientFactory(
                 Duration.ofHours(3),
                 Duration.ofHours(3),
                 "Applause",
                 config.getClientSessionId()
             )
         ),
          webDriverConfigDesiredCapabilities
      );
      default:
        return new RemoteWebDriver(
            new HttpCommandExecutor(
                ImmutableMap.of(),
                config.getUrl(),
                new CustomOkHttpClientFactory(
                    Duration.ofHours(3),
                    Duration.ofHours(3),
                    "Applause",
                    config.getClientSessionId()
                )
            ),
            webDriverConfigDesiredCapabilities
        );
    }
  }

  /**
   * Applies the desired capabilities from environment and then override.
   * @param currentCapabilities Desired capabilities parsed from webdriver config.
   * @param overrider           A function to override existing caps.
   * @return the resulting capabilities
   */
  static MutableCapabilities overrideCaps(
      MutableCapabilities currentCapabilities,
      Function<Capabilities, MutableCapabilities> overrider
  ) {
    // Order of precedence, lowest first: browser defaults, then the config's capabilities, then
    // the environment's desired caps, then the overrider's result, then the logging prefs.
    currentCapabilities.merge(
        EnvironmentConfigurationManager
            .parseDesiredCapabilities(EnvironmentConfigurationManager.get().desiredCaps())
    );

    MutableCapabilities finalCapabilities = currentCapabilities;

    if (overrider != null) {
      // The overrider gets the merged capabilities. If it returns non-null, that result fully
      // replaces them and is not merged in; if it returns null, the merged set is kept.
      MutableCapabilities overrideCapabilities = overrider.apply(finalCapabilities);
      if (overrideCapabilities != null) {
        logger.info(
            "Test writer is overriding capabilities existing={}, new={}", currentCapabilities, overrideCapabilities);
        finalCapabilities = overrideCapabilities;
      }
    }

    // Applied after the overrider, so performance logging is added even to capabilities the
    // overrider replaced.
    if (EnvironmentConfigurationManager.get().performanceLogging()) {
      LoggingPreferences logPrefs = new LoggingPreferences();
      logPrefs.enable("performance", Level.ALL);

      finalCapabilities.setCapability("loggingPrefs", logPrefs);
      logger.info("performanceLogging=true - enabled performance logging.");
    }

    return finalCapabilities;
  }

  /**
   * fetches driver specific options and sets it to capabilities
   *
   * @param driverType   browser type
   * @return capabilities with default driver options
   */
  static MutableCapabilities getDefaultCapabilities(
      DriverType driverType,
      MutableCapabilities configDesiredCapabilities,
      Function<Capabilities, MutableCapabilities> overrider
  ) {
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
      default:
        // Mobile and other types start from empty capabilities, so everything they use comes from
        // the config and the environment.
        defaultBrowserCapabilities = new MutableCapabilities();
        break;
    }
    defaultBrowserCapabilities.merge(configDesiredCapabilities);
    return overrideCaps(defaultBrowserCapabilities, overrider);
  }

  private static void recordConnectionMetrics(@NonNull DriverConnectionMetricStatus status,
                                              long durationInSeconds, String errorMsg) {
    // Metric upload failures are swallowed so they never fail driver creation.
    try {
      ConnectionMetricsDto metrics =
          new ConnectionMetricsDto()
              .setDriverId(EnvironmentConfigurationManager.get().driverId())
              .setSessionId(ContextManager.getInstance().getTestSessionId())
              .setDuration(durationInSeconds)
              .setStatus(status)
              .setErrorMessage(errorMsg);
      client.createDriverConnectionMetric(metrics).execute();
    } catch (RuntimeException | IOException e) {
      logger.error("???", e);
      logger.warn("Connection metrics update failed: " + e.getMessage());
    }
  }

}
