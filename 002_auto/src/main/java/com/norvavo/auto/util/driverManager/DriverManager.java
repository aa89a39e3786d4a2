/*
 * Creates Selenium and Appium drivers for the calling thread in one of three run modes and keeps
 * every created driver in one JVM-wide list. getDriver reads the run type and then takes one of
 * two routes. It either builds a local browser or Appium driver from a JSON config on the
 * classpath, or it registers a session with the automation API (client side or server side) and
 * opens a remote driver through that API's Selenium proxy. Per-thread state (capabilities, the
 * current driver, session details) lives in ThreadLocals, while the driver list, the attempt
 * counter and the used-driver map are static and shared by all threads and instances. Remote setup
 * retries with sleeps, sends a connection metric for each attempt and, in random driver mode,
 * moves the prepared test run to another driver of the group before the next attempt. The static
 * accessors and quit methods then work by index on the shared list, in creation order.
 */
package com.norvavo.auto.util.driverManager;

import com.norvavo.auto.SdkVersionReader;
import com.norvavo.auto.data.enums.DriverConnectionMetricStatus;
import com.norvavo.auto.data.enums.DriverType;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.pageobjectmodel.factory.ConfigFactoryEnum;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.ConnectionMetricsDto;
import com.norvavo.auto.util.autoapi.DriverConfigParamDto;
import com.norvavo.auto.util.autoapi.SdkHeartBeatService;
import com.norvavo.auto.util.autoapi.ServerSideCreateFromWorkspaceParamDto;
import com.norvavo.auto.util.autoapi.SessionInfoDto;
import com.norvavo.auto.util.helper.EnvironmentHelper;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.appium.java_client.MobileCommand;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.remote.AppiumCommandExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.SessionNotCreatedException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

import retrofit2.Response;

public class DriverManager {
    private static Logger logger = LogManager.getLogger(DriverManager.class);
    /**
     * getDriver appends each driver it returns here, from any thread, so the static accessors see
     * all drivers in creation order rather than only the caller's own.
     */
    private static List<WebDriver> driverList = Collections.synchronizedList(new ArrayList<WebDriver>());
    /**
     * Capabilities for the driver being built on this thread; getDriver starts each call with an
     * empty set, and the setup methods, overRideCaps and initRemoteWebDriver add to that same
     * object.
     */
    private ThreadLocal<DesiredCapabilities> caps = new ThreadLocal<>();
    private EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
    /**
     * Driver built by this thread's latest getDriver call; hasValidDriver tests it after a retry
     * chain.
     */
    private ThreadLocal<WebDriver> webDriver = new ThreadLocal<>();
    /**
     * Session details for this thread, filled by setApiConfig from the API response, and for
     * driver type and factory key also by readInLocalConfig.
     */
    private ThreadLocal<String> sessionDeviceName = new ThreadLocal<>();
    private ThreadLocal<String> sessionDriverId = new ThreadLocal<>();
    private ThreadLocal<String> sessionOSName = new ThreadLocal<>();
    private ThreadLocal<String> sessionOSVersion = new ThreadLocal<>();
    private ThreadLocal<String> sessionRegion = new ThreadLocal<>();
    private ThreadLocal<String> sessionDriverType = new ThreadLocal<>();
    private ThreadLocal<String> sessionFactoryKey = new ThreadLocal<>();
    private ThreadLocal<String> sessionManufacturer = new ThreadLocal<>();
    /**
     * API client, fetched again from AutoApiClient.getClient() by each method before it talks to
     * the API.
     */
    private AutoApi autoApiClient;
    /**
     * Overwritten at the start of each getDriver call and read only there.
     */
    private RunType runType = null;
    private static final String LOCAL_APPIUM_URL_PROPERTY_NAME = "localAppiumUrl";
    /**
     * Turned on by the static block when the headlessChrome system property is present with any
     * value, or by setHeadless; this class offers no way to turn it off, and only the Chrome
     * branch reads it.
     */
    private static boolean isHeadless;
    /**
     * Driver ids of the configured driver group mapped to whether an attempt has used them;
     * static, so it is shared by all threads and rebuilt on the first failed attempt in random
     * mode.
     */
    private static Map<Long, Boolean> usedDriversMap = new HashMap<>();
    /**
     * Counts 412 replies to session creation; as an instance field, the count carries over to
     * later getDriver calls on the same object.
     */
    private int clientSideDeviceReadyCheckCount = 0;
    /**
     * Number of the current remote driver attempt, starting at 1.
     */
    private static int retryCounter = 1;

    static {
        if (System.getProperty("headlessChrome") != null) {
            setHeadless();
        }
    }

    /**
     * Builds a driver for the calling thread by run type, records it in the shared list and
     * returns it. configId is parsed by the client-side path and passed on by the server-side
     * path, localConfigName serves only LOCAL, and productId only CLIENTSIDE.
     */
    public WebDriver getDriver(String configId, String localConfigName, long productId) {

        // A fresh capability set per call keeps values from an earlier driver on this thread out
        // of the next one.
        caps.set(new DesiredCapabilities());
        retryCounter = 1;
        runType = EnvironmentConfigurationManager.getRunType();
        logger.debug("RunType is set to - " + runType.toString());
        switch (runType) {
            case LOCAL:
                setupLocalDriver(localConfigName);
                logger.info("Local Driver Setup is Complete. Starting testing.");
                break;
            case CLIENTSIDE:
                // The SDK version is checked before any session is requested, and the result is
                // sent with the session request.
                String sdkVersion = SdkVersionReader.verifySdkVersion();
                logger.info(String.format("Setting up Client Side Driver: config Id [%s] and product id [%d]", configId, productId));
                setupClientSideDriver(configId, localConfigName, productId, sdkVersion);
                logger.info("Client Side Driver Setup is Complete. Starting testing.");
                break;
            case SERVERSIDE:
                logger.info("Initiating server-side execution");
                setupServerSideDriver(configId);
                logger.info("Server Side Driver Setup is Complete. Starting testing.");
                break;
            default:
                throw new UnsupportedOperationException("Invalid execution/runType type specified.");
        }
        // Appended only after setup returns, so drivers made on any thread become reachable
        // through the static accessors.
        driverList.add(webDriver.get());
        // Platform selection may need sessionFactoryKey, which setup has just filled from the
        // local config or the session response.
        setFactoryConfigKey();
        return webDriver.get();

    }

    /**
     * Parses configId as the driver config id and registers the session, blocking through any 412
     * retries. It then publishes the session id, driver type and run id to RunUtil and opens the
     * remote driver with a heartbeat for that session.
     */
    private void setupClientSideDriver(String configId, String localConfigName, long productId, String sdkVersion) {
        String autoApiUrl = env.getProp("autoApiUrl");
        String app = env.getProp("app");
        int driverId;
        try {
            // A null or non-numeric configId both land in the catch, e.g. "12a" throws
            // NumberFormatException and is rethrown as a RuntimeException.
            driverId = new Integer(configId);
        } catch (NullPointerException | NumberFormatException e) {
            throw new RuntimeException("Couldn't parse driverId param for client side execution", e);
        }
        SessionInfoDto sessionInfo = initClientSideProxy(driverId, app, productId, sdkVersion);
        RunUtil.getInstance().setTestSessionId(sessionInfo.getSessionId());
        RunUtil.getInstance().setDriverType(sessionInfo.getDriverType());
        RunUtil.getInstance().setRunId(sessionInfo.getRunId());
        // Relies on initClientSideProxy having just assigned autoApiClient, so this line must
        // follow that call.
        SdkHeartBeatService heartbeatService = new SdkHeartBeatService(sessionInfo.getSessionId(), autoApiClient);
        initRemoteWebDriver(sessionInfo, autoApiUrl, heartbeatService);
    }

    /**
     * Asks the API for a client-side session. A 412 reply sleeps 30 seconds and recurses while the
     * instance counter is below 4, so repeated 412s send at most four requests. On the fourth,
     * recursion is skipped, the failed reply's empty body stays the result and the null check
     * exits the JVM. Any other failed reply exits with status 1 at once.
     */
    @SuppressWarnings("unchecked")
    private SessionInfoDto initClientSideProxy(long driverConfigurationId, String app, Long productId, String sdkVersion) {
        autoApiClient = AutoApiClient.getClient();
        SessionInfoDto sessionInfoDto = null;

        if (productId == null) {
            throw new RuntimeException("productId cannot be null");
        }

        try {
            logger.debug("Executing ClientSide Test Run Creation.");
            DriverConfigParamDto driverConfigParamDto = new DriverConfigParamDto();
            driverConfigParamDto.setDriverConfigId(driverConfigurationId);
            driverConfigParamDto.setSdkVersion(sdkVersion);
            driverConfigParamDto.setExecutionType(RunType.CLIENTSIDE);
            driverConfigParamDto.setProductId(productId);
            driverConfigParamDto.setApp(app);
            // Longs.tryParse returns null for the empty string, so an absent or non-numeric
            // property is sent as a null id instead of failing.
            driverConfigParamDto.setTestRailProjectId(Longs.tryParse(Optional.ofNullable(env.getProp("testRailProjectId")).orElse("")));
            driverConfigParamDto.setTestRailSuiteId(Longs.tryParse(Optional.ofNullable(env.getProp("testRailSuiteId")).orElse("")));
            driverConfigParamDto.setTestRailPlanName(env.getProp("testRailPlanName"));
            driverConfigParamDto.setTestRailRunName(env.getProp("testRailRunName"));
            // Boolean.parseBoolean gives false for null and for anything other than a
            // case-insensitive "true".
            driverConfigParamDto.setTestRailReportingEnabled(Boolean.parseBoolean(env.getProp("testRailReportingEnabled")));
            driverConfigParamDto.setAddAllTestsToPlan(Boolean.parseBoolean(env.getProp("addAllTestsToPlan")));
            boolean performanceLogging = env.getProp("performanceLogging") == null ? false : Boolean.valueOf(env.getProp("performanceLogging"));
            driverConfigParamDto.setPerformanceLogging(performanceLogging);

            // A session id already held by RunUtil is sent only when it is non-blank and has no
            // colon, since only then is it parsed as a number; e.g. "1234" is sent, while "a:b" is
            // not.
            if(!StringUtils.isBlank(RunUtil.getInstance().getTestSessionId()) && !RunUtil.getInstance().getTestSessionId().contains(":")){
                driverConfigParamDto.setExistingTestSessionId(Long.parseLong(RunUtil.getInstance().getTestSessionId()));
            }
            // join() blocks this thread until the API answers.
            Response<SessionInfoDto> apiResp = autoApiClient.createClientSideSession(driverConfigParamDto).join();
            sessionInfoDto = apiResp.body();

            // The sleep comes before the count check, so even the last 412 costs 30 seconds.
            if(apiResp.code() == 412){
                logger.debug("Automation API: Error requesting session: " + (apiResp.errorBody() == null ? "" : apiResp.errorBody().string()));
                logger.debug("Error Code: " + apiResp.code());
                clientSideDeviceReadyCheckCount++;
                logger.info("A Driver Thread is currently unavailable with the given provider. Retrying...retry number " + clientSideDeviceReadyCheckCount + ". Retrying Session request in 30 seconds...");
                TimeUnit.SECONDS.sleep(30);
                if(clientSideDeviceReadyCheckCount < 4){
                    logger.info("Calling initiClientSideProxy()");
                    sessionInfoDto = initClientSideProxy(driverConfigurationId, app, productId, sdkVersion);
                } else {
                    logger.info("Attempted to see if driver was avaialble 3 times with a 30 second sleep.  Please try again later or try a different device.");
                }
            } else if (!apiResp.isSuccessful()) {
                // System.exit ends the JVM here, so callers never see an exception for this case.
                String errorMsg = String.format("Automation API: Error, exiting [%d] : %s", apiResp.code(), apiResp.errorBody().string());
                logger.fatal(errorMsg);
                System.exit(1);
            } else {
                logger.debug("Client Side Session Created : " + apiResp.body().toString());
            }

            // Catches a successful reply with no body as well as the final 412, whose body is
            // empty.
            if (sessionInfoDto == null) {
                logger.fatal("Automation API: Incorrect response to session initialization request");
                System.exit(1);
            }
            return sessionInfoDto;
        } catch (IOException | InterruptedException e) {
            logger.fatal("cannot register session with AutoApi", e);
            throw new RuntimeException("cannot register session with AutoApi", e);
        }
    }

    /**
     * Sets up the server side driver configuration.  This get a proxy url and initiates the remote web driver
     *
     * @param configId  the driver config id
     */
    public void setupServerSideDriver(String configId) {
        // Unlike the client-side path, the session already exists: its id comes from the
        // testSessionId property and the API is asked only to set up the proxy for it.
        String autoApiUrl = env.getProp("autoApiUrl");
        String app = env.getProp("app");
        // A non-numeric value parses to null and is rejected just below.
        Long serverSideSessionId = Longs.tryParse(env.getProp("testSessionId"));
        logger.debug("TEST SESSION ID = " + serverSideSessionId);
        if (serverSideSessionId == null) {
            throw new RuntimeException("Missing testSessionId parameter on server side run");
        }
        // RunUtil holds the session id before the proxy request starts, and
        // recordConnectionMetrics and updateDriverForTestRun later read it from there.
        RunUtil.getInstance().setTestSessionId(serverSideSessionId);
        SessionInfoDto sessionInfo = initServerSideProxy(serverSideSessionId, configId, app);
        // The driver type is stored upper-cased here and in readInLocalConfig, but as received on
        // the client-side path.
        RunUtil.getInstance().setDriverType(sessionInfo.getDriverType().toUpperCase());
        RunUtil.getInstance().setRunId(sessionInfo.getRunId());

        SdkHeartBeatService heartbeatService = new SdkHeartBeatService(sessionInfo.getSessionId(), autoApiClient);
        initRemoteWebDriver(sessionInfo, autoApiUrl, heartbeatService);
    }

    /**
     * Unlike initClientSideProxy, a failed reply or missing body throws instead of exiting the
     * JVM, and no retry is made.
     */
    private SessionInfoDto initServerSideProxy(Long testSessionId, String configId, String app) {
        SessionInfoDto sessionInfoDto = null;
        autoApiClient = AutoApiClient.getClient();
        try {
            logger.debug("Executing ServerSide Test Run Creation.");
            // join() blocks until the reply arrives.
            Response<SessionInfoDto> apiResp = autoApiClient.serverSideProxyInit(new ServerSideCreateFromWorkspaceParamDto(testSessionId, configId, app)).join();
            sessionInfoDto = apiResp.body();
            if (!apiResp.isSuccessful()) {
                throw new RuntimeException(String.format("Automation API: Error [%d] requesting session: %s", apiResp.code(), apiResp.errorBody().string()));
            }

            if (sessionInfoDto == null) {
                throw new RuntimeException("Automation API: Incorrect response to proxy initialization request");
            }
            return sessionInfoDto;
        } catch (IOException e) {
            logger.fatal("cannot proxy init with AutoApi", e);
            throw new RuntimeException("cannot proxy init with AutoApi", e);
        }
    }

    /**
     * Sets up a local web browser driver
     * <p>
     * Supported Driver Types:
     * - FireFox
     * - Chrome
     * - InternetExplorer
     * - Safari
     * - Edge
     */
    private void setLocalBrowserDriver() {
        // The browserName capability from the local config picks the branch after upper-casing,
        // e.g. "chrome" becomes CHROME; a name outside DriverType makes valueOf throw
        // IllegalArgumentException, and a missing capability throws NullPointerException.
        DriverType browser = DriverType.valueOf(caps.get().getCapability("browserName").toString().toUpperCase());

        switch (browser) {
            case FIREFOX:
                caps.set(DesiredCapabilities.firefox());
                overRideCaps();
                webDriver.set(new FirefoxDriver(caps.get()));
                break;

            case CHROME:
                caps.set(DesiredCapabilities.chrome());
                overRideCaps();
                // Headless options are added for Chrome only; the other browsers ignore the flag.
                if (getHeadless()) {
                    ChromeOptions chromeOptions = new ChromeOptions();
                    chromeOptions.addArguments("--headless");
                    chromeOptions.addArguments("start-maximized");
                    chromeOptions.addArguments("disable-infobars");
                    chromeOptions.addArguments("--disable-extensions");
                    chromeOptions.addArguments("--disable-gpu");
                    chromeOptions.addArguments("--disable-dev-shm-usage");
                    chromeOptions.addArguments("--no-sandbox");
                    caps.get().setCapability("goog:chromeOptions", chromeOptions);
                }
                webDriver.set(new ChromeDriver(caps.get()));
                break;

            case INTERNETEXPLORER:
                caps.set(DesiredCapabilities.internetExplorer());
                overRideCaps();
                webDriver.set(new InternetExplorerDriver(caps.get()));
                break;

            case SAFARI:
                caps.set(DesiredCapabilities.safari());
                overRideCaps();
                webDriver.set(new SafariDriver(caps.get()));
                break;

            case EDGE:
                caps.set(DesiredCapabilities.edge());
                overRideCaps();
                webDriver.set(new EdgeDriver(caps.get()));
                break;
            default:
                // Reached by DriverType values that are not browsers, such as ANDROID or
                // MOBILENATIVE.
                throw new RuntimeException("Improper Runtime parameters.");
        }
    }

    /**
     * Sets up a local mobile native or web driver
     * <p>
     * Supported Driver Types:
     * - Appium Android (Native/Browser)
     * - Appium iOS (Native/Browser)
     */
    private void setLocalMobileDriver(String localConfigName) {
        // A localAppiumUrl property that does not parse as a URL is rethrown as a
        // RuntimeException; the platformName capability must match ANDROID or IOS,
        // case-insensitively.
        logger.info("Setting up Local Mobile Driver.");
        try {
            String platformName = (String) caps.get().getCapability("platformName");
            String localAppiumURLString = env.getProp(LOCAL_APPIUM_URL_PROPERTY_NAME);
            URL appiumUrl = new URL(localAppiumURLString);
            // Runs before overRideCaps, so a runtime override of app can still replace the
            // absolute path it sets.
            setLocalDriverAppPath(localConfigName);
            DriverType platform = DriverType.valueOf(platformName.toUpperCase());
            switch (platform) {
                case ANDROID:
                    overRideCaps();
                    webDriver.set(new AndroidDriver(appiumUrl, caps.get()));
                    break;
                case IOS:
                    overRideCaps();
                    webDriver.set(new IOSDriver(appiumUrl, caps.get()));
                    break;
                default:
                    throw new RuntimeException("Improper Runtime parameters.");
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException("Malformed URL exception occurred during driver configuration.", e);
        }
    }

    /**
     * Resolves the config file name, loads it into caps and the session fields, then branches:
     * BROWSER builds a desktop browser, and any other driver type goes to the Appium path.
     */
    private void setupLocalDriver(String localConfigName) {
        // The driverConfig system property wins over the argument, e.g. -DdriverConfig=pixel loads
        // /cfg/pixel.json.
        if (System.getProperty("driverConfig") != null) {
            localConfigName = System.getProperty("driverConfig");
        }
        // The suffix is added only when absent, so names that already end in .json, such as those
        // from getDriverForTests, do not become x.json.json.
        if (!localConfigName.endsWith(".json")) {
            localConfigName = localConfigName + ".json";
        }
        readInLocalConfig(localConfigName);
        logger.debug(String.format("Setting up local driver for " + sessionDriverType.get()));

        if (DriverType.BROWSER.name().equalsIgnoreCase(sessionDriverType.get())) {
            setLocalBrowserDriver();
        } else {
            setLocalMobileDriver(localConfigName);
        }
    }

    /**
     * Copies session details into this thread's fields, writing only those still null, so the
     * first session on a thread keeps its values for any later session on the same thread.
     */
    public void setApiConfig(SessionInfoDto sessionInfo) {
        if (sessionDeviceName.get() == null)
            sessionDeviceName.set(sessionInfo.getDeviceName());
        if (sessionDriverId.get() == null)
            sessionDriverId.set(String.valueOf(Integer.parseInt(sessionInfo.getDriverId())));
        if (sessionOSName.get() == null)
            sessionOSName.set(sessionInfo.getOsName());
        if (sessionOSVersion.get() == null)
            sessionOSVersion.set(sessionInfo.getOsVersion());
        if (sessionRegion.get() == null)
            sessionRegion.set(sessionInfo.getRegion());
        if (sessionDriverType.get() == null)
            sessionDriverType.set(sessionInfo.getDriverType());
        if (sessionFactoryKey.get() == null)
            sessionFactoryKey.set(sessionInfo.getFactoryKeyConfig());
        if (sessionManufacturer.get() == null)
            sessionManufacturer.set(sessionInfo.getManufacturer());
    }

    /**
     * Method to Read In Driver Configuration file
     * <p>
     * loads drivers config file via Gson parser
     * sets parsed config objects as variables to be used in test
     * throws run time exceptions for file reading and
     * file parsing.
     */
    public void readInLocalConfig(String path) {

        Gson parser = new Gson();
        try {
            // The file is read from the classpath under /cfg/; a missing resource yields a null
            // stream, and the reader's NullPointerException is rewrapped by the catch below.
            LocalDriverConfig localDriverConfig = parser.fromJson(new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/cfg/" + path))), LocalDriverConfig.class);
            sessionDriverType.set(localDriverConfig.getDriverType());
            sessionFactoryKey.set(localDriverConfig.getFactoryKey());
            // Mobile native configs fail here when the app property is absent, before any
            // capability is set.
            if (sessionDriverType.get().equalsIgnoreCase(DriverType.MOBILENATIVE.name())) {
                //If run type is mobile native check to see if app is sent as env variable.
                if (env.getProp("app") == null) {
                    throw new RuntimeException("Missing app from capabilities.  Please specify application to test.");
                }
            }
            //Always add the app to the desired caps even if blank or null.
            caps.get().setCapability("app", env.getProp("app"));
            logger.info("Setting desired capability [app] with value [" + env.getProp("app") + "]");

            //Grab all other capabilities and set them.
            for (Map.Entry<String, String> capIterator : localDriverConfig.getCaps().entrySet()) {
                caps.get().setCapability(capIterator.getKey(), capIterator.getValue());
                logger.info("Setting desired capability [" + capIterator.getKey() + "] with value [" + capIterator.getValue() + "]");
            }
            // Published upper-cased, matching the server-side path.
            RunUtil.getInstance().setDriverType(sessionDriverType.get().toUpperCase());
        } catch (JsonParseException e) {
            logger.error("Parse exception occurred during driver configuration.", e);
            logger.error("Tried to load configuration file [" + path + "]");
            throw new RuntimeException("Parse exception occurred during driver configuration.", e);
        } catch (NullPointerException e) {
            logger.error("Null Pointer exception occurred during driver configuration.", e);
            throw new RuntimeException("Null Pointer exception occurred during driver configuration.", e);
        }
    }

    /**
     * For mobile native runs only, replaces the app capability with the absolute form of the app
     * property; a relative path such as builds/app.apk resolves against the JVM's working
     * directory.
     */
    private void setLocalDriverAppPath(String localConfigName) {
        if (DriverType.MOBILENATIVE.name().equalsIgnoreCase(sessionDriverType.get())) {
            //Running in mobile native with no app selected

            String buildPath = env.getProp("app");
            if (buildPath == null || buildPath.length() == 0) {
                throw new RuntimeException("Could not get native app build location for configuration.");
            }
            File appFile = new File(buildPath);
            caps.get().setCapability("app", appFile.getAbsolutePath());
            logger.info("Setting desired capability [app] with value [" + appFile.getAbsolutePath() + "]");
        }
    }

    /**
     * Initializes the Remote Web driver configuration
     *
     * @param sessionInfo     session info object
     * @param autoApiUrl      the AutoAPI url
     * @param heartBeatService the heart beat service used by an instance of the remote driver
     */
    @SuppressWarnings("unchecked")
    private void initRemoteWebDriver(SessionInfoDto sessionInfo, String autoApiUrl, SdkHeartBeatService heartBeatService) {
        // Opens a remote driver through the API's /wd/hub proxy, with a fixed user name and the
        // client session id as password, and calls itself on failure. With a retry count of 3:
        // attempt 1 fails, sleeps, retryCounter becomes 2 and it recurses; attempt 2 does the
        // same; attempt 3 fails and throws. Each attempt that reaches the driver request sends a
        // connection metric, except that SessionNotCreatedException throws at once with no metric
        // or retry.
        boolean driverIdUpdated = false;
        // Fills only unset session fields, so retries keep the values written on the first
        // attempt.
        setApiConfig(sessionInfo);
        DriverConnectionMetricStatus connectStatus = null;
        LocalTime driverRequestStartTime = null;
        String errorMessage = null;

        URL seleniumProxyUrl;
        try {
            URL url = new URL(autoApiUrl);

            String autoApiHost = url.getHost();
            String protocol = url.getProtocol();
            // getPort() returns -1 when autoApiUrl has no explicit port; the scheme's default port
            // is used then, since OkHttp accepts only ports 1–65535.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();

            // An https autoApiUrl with no port gets port 443, and the result points at /wd/hub on
            // that host and port with the credentials embedded.
            seleniumProxyUrl = new HttpUrl.Builder()
                    .scheme(protocol)
                    .host(autoApiHost)
                    .port(port)
                    .addPathSegments("wd/hub")
                    .username("Applause")
                    .password(sessionInfo.getClientSessionId())    //using client session id for authentication in proxy
                    .build()
                    .url();
        } catch (Exception e) {
            logger.fatal("Invalid Autoapi URL when trying to connect to Selenium proxy", e);
            throw new RuntimeException("Invalid Autoapi URL when trying to connect to Selenium proxy", e);
        }

        // Session capabilities replace same-named ones already present, and overRideCaps then lets
        // runtime arguments replace both.
        sessionInfo.getCapabilities().entrySet().forEach(item -> {
            caps.get().setCapability(item.getKey(), item.getValue());
            logger.debug("setting desired capability: " + item.getKey() + " to: " + item.getValue());
        });

        overRideCaps();
        try {
            logger.debug("Requesting Driver from {} for test session ID {} and UUID {}",
                    seleniumProxyUrl, sessionInfo.getSessionId(), sessionInfo.getClientSessionId());
            logger.info("Starting heartbeat service");
            heartBeatService.startAsync();
            logger.info("Acquiring remote driver... this may take a few moments.");
            // Timing starts after the heartbeat has been started, so the recorded duration covers
            // only the driver request.
            driverRequestStartTime = LocalTime.now();
            // The session's OS name picks the driver class case-insensitively: "Android" and "iOS"
            // get Appium drivers, and any other name gets a plain RemoteWebDriver.
            switch (sessionInfo.getOsName().toUpperCase()) {
                case "ANDROID":
                    // All three branches pass the same two three-hour durations and the proxy
                    // credentials to CustomOkHttpClientFactory.
                    webDriver.set(new AndroidDriver(
                            new AppiumCommandExecutor(
                                    MobileCommand.commandRepository,
                                    seleniumProxyUrl,
                                    new CustomOkHttpClientFactory(
                                            Duration.ofHours(3),
                                            Duration.ofHours(3),
                                            "Applause",
                                            sessionInfo.getClientSessionId()
                                    )),
                            caps.get()
                    )
                    );
                    break;
                case "IOS":
                    webDriver.set(new IOSDriver(
                            new AppiumCommandExecutor(
                                    MobileCommand.commandRepository,
                                    seleniumProxyUrl,
                                    new CustomOkHttpClientFactory(
                                            Duration.ofHours(3),
                                            Duration.ofHours(3),
                                            "Applause",
                                            sessionInfo.getClientSessionId()
                                    )),
                            caps.get()
                    )
                    );
                    break;
                default:
                    // An empty map adds no extra commands to HttpCommandExecutor's standard set.
                    webDriver.set(new RemoteWebDriver(
                            new HttpCommandExecutor(
                                    ImmutableMap.of(),
                                    seleniumProxyUrl,
                                    new CustomOkHttpClientFactory(
                                            Duration.ofHours(3),
                                            Duration.ofHours(3),
                                            "Applause",
                                            sessionInfo.getClientSessionId()
                                    )
                            ),
                            caps.get()
                    )
                    );
            }
            connectStatus = DriverConnectionMetricStatus.SUCCESS;
            // Whole seconds between request start and now, truncated, e.g. a 95.8-second wait
            // records 95.
            long durationSeconds = ChronoUnit.SECONDS.between(driverRequestStartTime, LocalTime.now());
            recordConnectionMetrics(connectStatus, durationSeconds, null);
        } catch (SessionNotCreatedException sce) {
            throw new RuntimeException("Attempted to provision driver but Session was terminated by provider.", sce);
        } catch (Exception e) {
            connectStatus = DriverConnectionMetricStatus.FAIL;
            // retryCounter is static and reset at each getDriver call, so every session in the JVM
            // gets the full attempt budget.
            errorMessage = String.format("Attempt %s of %s. error: %s", retryCounter, env.getConnectionRetryCount(), e.getMessage());
            logger.warn(String.format("Remote driver setup failed.  Attempt %s of %s.", retryCounter, env.getConnectionRetryCount()), e);
            logger.error("Exception : " + e.getLocalizedMessage());
            String currentDriverId = env.getProp("driverId");
            // Marks the current driverId as used in random mode; a missing or non-numeric property
            // is tracked under a null key.
            trackUsedDrivers(currentDriverId == null ? null : Longs.tryParse(currentDriverId), retryCounter);
            long durationSeconds = ChronoUnit.SECONDS.between(driverRequestStartTime, LocalTime.now());
            recordConnectionMetrics(connectStatus, durationSeconds, errorMessage);
            // An attempt number equal to the configured count means the last attempt failed and
            // throws; below it, the method sleeps and tries again. With a count of zero or less,
            // neither branch runs and the method returns without setting a driver.
            if (retryCounter <= env.getConnectionRetryCount()) {
                if (retryCounter == env.getConnectionRetryCount()) {
                    throw new RuntimeException(String.format("Attemped to provision driver %d times, was unsuccessful.", env.getConnectionRetryCount()), e);
                } else {
                    sleep(env.getConnectionRetryIntervalSeconds());
                }
                // The retry switch reads driverMode from the env config, as trackUsedDrivers does.
                String driverMode = env.getProp("driverMode");
                if (null != driverMode && "random".equals(driverMode.toLowerCase())) {
                    // The new driver is chosen and the prepared test run moved to it before the
                    // next attempt starts.
                    updateNewRandomDriver();
                    driverIdUpdated = true;
                }
                // Incremented before recursing, so the nested attempt's messages and metrics carry
                // the next number; the static value stays as left until the next getDriver call.
                retryCounter++;
                initRemoteWebDriver(sessionInfo, autoApiUrl, heartBeatService);
            }
        }
        // Runs only in the frame that triggered a random retry, after the nested attempt has
        // returned without a driver.
        if (driverIdUpdated && !hasValidDriver()) updateNewRandomDriver();
    }

    /**
     * Picks a random id not yet marked used, stores it as the driverId property and moves the
     * prepared test run to it. Nothing changes when the map has one entry or fewer or every id is
     * used. E.g. with {11=true, 12=false, 13=false}, 12 or 13 is chosen with equal chance.
     */
    private void updateNewRandomDriver() {
        logger.debug("Switching to new random driverId, if available.");
        if (usedDriversMap.size() > 1) {
            List<Long> unusedIds = usedDriversMap.entrySet().stream().filter(map -> map.getValue() == false).map(map -> map.getKey()).collect(Collectors.toList());
            //Select new random driverId prior to init driver retry
            logger.debug("Available driver list: " + unusedIds);
            if (unusedIds.size() > 0) {
                Long newRandomDriverId = unusedIds.get(ThreadLocalRandom.current().nextInt(unusedIds.size()));
                // Overriding the property makes later trackUsedDrivers and recordConnectionMetrics
                // calls use the new id.
                env.overrideProperty("driverId", newRandomDriverId.toString());
                updateDriverForTestRun(newRandomDriverId);
                logger.debug("Setting new driverId to: " + newRandomDriverId);
            }
        }
    }

    /**
     * Loads the group's driver ids and resets usedDriversMap to all unused, dropping earlier
     * marks; a duplicate id in the reply makes Collectors.toMap throw IllegalStateException.
     */
    private void initDriverGroupDriverIds() {
        logger.debug("Initializing driverIds to track.");
        autoApiClient = AutoApiClient.getClient();
        List<Long> driverGroupDriverIds = new ArrayList<>();
        Long driverGroupId = null;
        try {
            // A missing or non-numeric driverGroup property yields a null id.
            driverGroupId = Longs.tryParse(Optional.ofNullable(env.getProp("driverGroup")).orElse(""));
            // execute() runs the request synchronously on this thread.
            Response<List<Long>> apiResp = autoApiClient.getDriverIdList(driverGroupId).execute();
            driverGroupDriverIds = apiResp.body();
        } catch (IOException e) {
            throw new RuntimeException("Could not retrieve driverIds from driverGroupId: " + driverGroupId, e);
        }
        usedDriversMap = driverGroupDriverIds.stream().collect(
                Collectors.toMap(id -> id, id -> false)
        );
    }

    /**
     * Moves the prepared test run of the current session to driverId; a non-numeric session id in
     * RunUtil is sent as null. A non-2xx status or I/O failure throws, which from inside
     * initRemoteWebDriver's catch block ends the retry chain.
     */
    private void updateDriverForTestRun(Long driverId) {
        autoApiClient = AutoApiClient.getClient();
        logger.debug("Updating driver for existing Test Run.");
        try {
            Long sessionId = Longs.tryParse(RunUtil.getInstance().getTestSessionId());
            Response<Void> response = autoApiClient.updatePreparedTestRun(sessionId, driverId).execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException("Could not update testRun, status: " + response.code());
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not update testRun with new driverId", e);
        }
    }

    /**
     * Random mode only: the first attempt loads the group's ids, resetting the map, and then the
     * given id is marked used, being added even if it is not in the group.
     */
    private void trackUsedDrivers(Long driverId, Integer retryCounter) {
        String driverMode = env.getProp("driverMode");
        if (null != driverMode && "random".equals(driverMode.toLowerCase())) {
            if (retryCounter == 1) {
                initDriverGroupDriverIds();
            }
            usedDriversMap.put(driverId, true);
        }
    }

    /**
     * Replaces the shared list for all threads and instances; later getDriver calls append to the
     * list passed in, so it must support add.
     */
    public void setDriverList(List drivers) {
        driverList = drivers;
    }

    /**
     * The factoryConfig property takes precedence over the factory key from the local config or
     * session.
     */
    private void setFactoryConfigKey() {
        if (env.getProp("factoryConfig") != null) {
            EnvironmentHelper.setPlatform(Platform.getPlatform(env.getProp("factoryConfig")));
        } else {
            EnvironmentHelper.setPlatform(Platform.getPlatform(sessionFactoryKey.get()));
        }
    }

    /**
     * An interrupt is logged and ends the wait early, after which the caller moves straight on to
     * the next attempt.
     */
    private void sleep(int seconds) {
        logger.info(String.format("Waiting for %s seconds.", seconds));
        try {
            TimeUnit.SECONDS.sleep(env.getConnectionRetryIntervalSeconds());
        } catch (InterruptedException e) {
            logger.error("Sleep interrupted.  No action taken.");
        }
    }

    /**
     * The factory key is kept only as a Platform; the older page-object layer reads it as the
     * ConfigFactoryEnum of the same name. Null while no platform is set.
     */
    public static ConfigFactoryEnum getFactoryConfigKey() {
        Platform platform = EnvironmentHelper.getPlatform();
        // valueOf throws IllegalArgumentException when ConfigFactoryEnum has no constant with the
        // platform's name.
        return platform == null ? null : ConfigFactoryEnum.valueOf(platform.name());
    }

    public static void setHeadless() {
        isHeadless = true;
    }

    public static boolean getHeadless() {
        return isHeadless;
    }

    /**
     * Returns the first driver in the shared list whatever the calling thread; an empty list
     * throws IndexOutOfBoundsException.
     */
    public static WebDriver getDriver() {
        return driverList.get(0);
    }

    /**
     * pos counts from zero in creation order, shifted down by any earlier quit.
     */
    public static WebDriver getDriver(int pos) {
        return driverList.get(pos);
    }

    public static int getDriverCount() {
        return driverList.size();
    }

    /**
     * Quits before removing, so if quit() throws the driver stays listed; otherwise later drivers
     * move down one, e.g. with three drivers the former index 1 becomes 0.
     */
    public static void quit() {
        driverList.get(0).quit();
        driverList.remove(0);
    }

    public static void quit(int pos) {
        driverList.get(pos).quit();
        driverList.remove(pos);
    }

    /**
     * Called after each base capability set is chosen, so runtime arguments come last; performance
     * logging is enabled when the performanceLogging property is "true" in any letter case.
     */
    private void overRideCaps() {
        logger.debug("Caps before override : " + caps.get().toString());

        DesiredCapabilities overrides = env.getCapsFromRunTimeArg();
        if (overrides != null) {
            // merge copies each override entry over the same-named entry in this thread's
            // capabilities.
            caps.get().merge(overrides);
        }

        if (env.getProp("performanceLogging") != null && env.getProp("performanceLogging").equalsIgnoreCase("true")) {
            LoggingPreferences logPrefs = new LoggingPreferences();
            logPrefs.enable("performance", Level.ALL);
            caps.get().setCapability("loggingPrefs", logPrefs);
        }

        logger.debug("Caps after override : " + caps.get().toString());
    }

    /**
     * Looks only at this thread's driver, not at the shared list.
     */
    private boolean hasValidDriver() {
        boolean isValid = webDriver.get() != null;
        logger.debug(String.format("Checking if requested driver is valid: %s", isValid));

        return isValid;
    }

    /**
     * Sends driver connection metrics data to AutoApi
     *
     * @param status          status code of the request session response.
     * @param durationSeconds duration of the request session response.
     * @param errorMsg        error message from the request session response.
     */
    private void recordConnectionMetrics(DriverConnectionMetricStatus status, long durationSeconds, String errorMsg) {
        // Failures of the metrics call, runtime exceptions included, are only logged, so reporting
        // never interrupts driver setup or its retries.
        autoApiClient = AutoApiClient.getClient();
        logger.debug("Recording connection metrics.");
        try {
            ConnectionMetricsDto metrics = new ConnectionMetricsDto();
            // The driverId property is read at send time, so after a random switch later metrics
            // carry the new id.
            metrics.setDriverId(env.getProp("driverId"));
            metrics.setSessionId(RunUtil.getInstance().getTestSessionId());
            metrics.setDuration(durationSeconds);
            metrics.setStatus(status);
            metrics.setErrorMessage(errorMsg);
            autoApiClient.createDriverConnectionMetric(metrics).execute();
        } catch (RuntimeException | IOException e) {
            logger.warn("Connection metrics update failed: " + e.getMessage());
        }
    }

    /**
     * Returns a @link{org.openqa.selenium.WebDriver} of the requested type defined as the driverConfig run-time
     * parameter.
     *
     * @param productId The product ID linked with your account whose tests should be executed.
     * @return requested WebDriver object
     */
    public WebDriver getDriverForTests(long productId) {
        // Reads the run type itself instead of using the runType field, then delegates to
        // getDriver.
        RunType runType = EnvironmentConfigurationManager.getRunType();
        switch (runType) {
            case LOCAL:
                // LOCAL requires the driverConfig property; "0" goes in as configId, which the
                // local path does not read.
                String driverConfigName = env.getProp("driverConfig");
                if (driverConfigName == null) {
                    throw new RuntimeException("Driver Config was not passed in");
                } else if (!driverConfigName.endsWith(".json")) {
                    driverConfigName = driverConfigName + ".json";
                }

                return getDriver("0", driverConfigName, productId);
            case CLIENTSIDE:
                // Both remote modes take the config id from the driverId property and pass no
                // local config name, since only LOCAL uses one.
                return getDriver(env.getProp("driverId"), null, productId);
            case SERVERSIDE:
                return getDriver(env.getProp("driverId"), null, productId);
            default:
                throw new RuntimeException("run type " + runType.toString() + " not recognized");
        }
    }
}
