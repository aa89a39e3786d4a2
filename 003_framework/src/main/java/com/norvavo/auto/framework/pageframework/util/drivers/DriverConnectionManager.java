/*
 * Builds Selenium and Appium sessions for test runs and keeps the most recent one in one of two
 * fields. Callers pass a Driver command to getAppiumDriver or getWebDriver. Fixed commands go
 * straight to the server-side or AWS builders. CONFIGURED_DRIVER reads a JSON file from the
 * classpath cfg folder, picks a DeviceType and hands the JSON "caps" object to one builder per
 * provider. Each builder fills DesiredCapabilities, records device and browser flags in the shared
 * EnvironmentUtil singleton and OS details in DriverWrapperUtil, creates the driver, and calls
 * RunUtil.setRunId.
 */
package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.drivers.awsdf.DeviceFarmHelper;
import com.norvavo.auto.framework.pageframework.util.drivers.devicelab.api.DeviceLabApiUtils;
import com.norvavo.auto.framework.pageframework.util.drivers.devicelab.enums.DeviceLabRegion;
import com.norvavo.auto.framework.pageframework.util.drivers.sauce.SauceApiHelper;
import com.norvavo.auto.framework.pageframework.util.drivers.testobject.TestObjectApiHelper;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

public class DriverConnectionManager {

    /**
     * Logger bound to this class. It gets debug output of capabilities and URLs, and errors for
     * failed driver creation.
     */
    private LogController logger;
    /**
     * Result slot for browser and mobile-web sessions. getWebDriver returns it, and logSessionID
     * reads it.
     */
    private WebDriver webDriver;
    /**
     * Result slot for native app sessions. getAppiumDriver returns it. A builder that creates a
     * web session leaves this field unchanged.
     */
    private AppiumDriver<?> appiumDriver;

    /**
     * Provider passed to the most recent getAppiumDriver or getWebDriver call. Each of those calls
     * overwrites it.
     */
    private DriverProvider current;

    /**
     * Static singleton shared by every instance. The flags set on it (remote run, iOS, tablet,
     * browser type and so on) are what the rest of the framework reads after a driver is built.
     */
    private static EnvironmentUtil env = EnvironmentUtil.getInstance();
    private RunUtil runUtil;
    private DriverWrapperUtil wrapperUtil;
    /**
     * Created only in getAppiumDriver, for the two DF commands. The AWS builders read device
     * details from it, so they must not run before it is assigned.
     */
    private DeviceFarmHelper dfHelper;

    /**
     * Static helper. The two server-side mobile-web builders use it to look up a device's OS
     * version by its display name.
     */
    private static DeviceLabApiUtils deviceLabApiUtil = new DeviceLabApiUtils();

    /**
     * Number of busy-device retries left for getTestDroidDevice. It is decremented on each retry
     * and no method here resets it, so later calls on the same instance only get the retries that
     * remain.
     */
    private int retryCount = 5;
    private static final String TESTDROID_SERVER = "http://localhost";
    /**
     * Computed once at class load from the appiumPort environment variable. For example,
     * appiumPort=4723 gives ":4723", which the server-side builders append to TESTDROID_SERVER
     * before "/wd/hub".
     */
    private static String PORT = ":" + System.getenv("appiumPort");
    private int bsRetryCount = 0;

    /* Core Methods and Setup */
    public DriverConnectionManager() {
        // Both result slots start empty, so a getter whose command matches no case returns null on
        // a fresh instance.
        this.logger = new LogController(DriverConnectionManager.class);
        this.webDriver = null;
        this.appiumDriver = null;
        // RunUtil and DriverWrapperUtil are singletons, so run ids and OS metadata set here are
        // seen by the rest of the framework.
        this.runUtil = RunUtil.getInstance();
        this.wrapperUtil = DriverWrapperUtil.getInstance();
    }

    /**
     * Will return a new appium driver instance.
     */
    public AppiumDriver<?> getAppiumDriver(Driver command,
                                           DriverProvider provider) {
        // Native builders write appiumDriver, and this method returns that field. For
        // CONFIGURED_DRIVER, a config whose type builds a web session sets webDriver instead, so
        // the value returned here stays null or keeps the previous session.
        current = provider;
        // Creating the driver here
        switch (command) {
            case DC_IOS_SS: {
                getIOSServerSideDriver();
                break;
            }
            case DC_ANDROID_SS: {
                getAndroidServerSideDriver();
                break;
            }
            // The DF cases must create the DeviceFarmHelper before calling their builder, because
            // getAwsAndroidDriver and getAwsIOSDriver dereference dfHelper without checking it.
            case DF_ANDROID_SS: {
                this.dfHelper = new DeviceFarmHelper();
                getAwsAndroidDriver();
                break;
            }
            case DF_IOS_SS: {
                this.dfHelper = new DeviceFarmHelper();
                getAwsIOSDriver();
                break;
            }
            case CONFIGURED_DRIVER: {
                getConfiguredDriver();
                break;
            }
        }

        // A command with no case here, such as the two MW commands, falls through the switch and
        // returns whatever appiumDriver already holds.
        return this.appiumDriver;
    }

    /**
     * Will return a new WebDriver instance.
     */
    public WebDriver getWebDriver(Driver command, DriverProvider provider) {
        // Mirrors getAppiumDriver but returns webDriver. A configured native type sets
        // appiumDriver instead, so for that case this returns the previous webDriver or null.
        current = provider;
        // Creating the driver here
        switch (command) {
            case CONFIGURED_DRIVER: {
                getConfiguredDriver();
                break;
            }
            case DC_IOS_SS_MW: {
                getIOSServerSideMWDriver();
                break;
            }
            case DC_ANDROID_SS_MW: {
                getAndroidServerSideMWDriver();
                break;
            }
        }
        return this.webDriver;
    }

    /**
     * Resolves the driverConfig system property to a JSON file, checks its required keys, and
     * copies OS and device metadata into the shared utilities. It then dispatches on the
     * upper-cased deviceType. Any failure inside the try, including the RuntimeExceptions thrown
     * there, is logged with its stack trace and rethrown as one generic RuntimeException.
     */
    private void getConfiguredDriver() {
        String driverConfig = null;

        if (System.getProperty("driverConfig") == null) {
            throw new RuntimeException("Running in configured driver mode, " +
                    "expected driverConfig parameter to point to configuration file.");
        } else {
            driverConfig = System.getProperty("driverConfig");
            // The property may be given with or without the extension. For example, "chromeLocal"
            // and "chromeLocal.json" both load cfg/chromeLocal.json.
            if (!driverConfig.endsWith(".json")) {
                driverConfig += ".json";
            }
        }

        logger.debug("Loading configuration file " + driverConfig + " from resources directory.");

        JSONParser parser = new JSONParser();
        String deviceType = null;
        String deviceClass = null;
        String manufacturer = null;
        String os = null;
        String osVersion = null;
        String deviceName = null;
        String hubUrl = null;
        boolean setupProfile = false;
        DeviceLabRegion region = null;
        FirefoxProfile profile = new FirefoxProfile();

        try {
            Object obj = parser.parse(getConfigFile(driverConfig));
            JSONObject jsonObject = (JSONObject) obj;
            JSONObject profileSettings = null;

            logger.debug(jsonObject.toString());

            // All seven keys must be present, although a key may still map to null. "caps",
            // "profile" and "region" are optional at this point.
            if (!jsonObject.containsKey("deviceType") || !jsonObject.containsKey("deviceClass") || !jsonObject.containsKey("hubUrl")
                    || !jsonObject.containsKey("manufacturer") || !jsonObject.containsKey("osVersion") || !jsonObject.containsKey("os")
                    || !jsonObject.containsKey("deviceName")) {

                logger.info(jsonObject.toJSONString());
                throw new RuntimeException(String.format("Config [%s] is missing at least one required element from deviceType, deviceClass, os, osVersion, hubUrl or deviceName.", driverConfig));
            }

            deviceType = (String) jsonObject.get("deviceType");
            deviceClass = (String) jsonObject.get("deviceClass");
            manufacturer = (String) jsonObject.get("manufacturer");
            osVersion = (String) jsonObject.get("osVersion");
            os = (String) jsonObject.get("os");
            deviceName = (String) jsonObject.get("deviceName");
            hubUrl = (String) jsonObject.get("hubUrl");

            // A Firefox-style profile is built only for the "browser" device class when "profile"
            // is the string "true". A JSON boolean true is not equal to the string "true", so it
            // does not enable the profile.
            if (deviceClass.equals("browser") && jsonObject.containsKey("profile") && jsonObject.get("profile").equals("true")) {
                setupProfile = true;
                profileSettings = (JSONObject) jsonObject.get("profile_preferences");
                profile = wrapperUtil.setProfileFromConfig(profile, profileSettings);
            }

            logger.info(String.format("Fetching device with following attributes : deviceType [%s], deviceClass [%s], manufacturer [%s]. os [%s], osVersion [%s], and deviceName [%s]", deviceType, deviceClass, manufacturer, os, osVersion, deviceName));
            JSONObject caps = (JSONObject) jsonObject.get("caps");
            // OS metadata is recorded before the driver is created, so it is in place even if
            // creation later fails.
            wrapperUtil.setOs(os);
            wrapperUtil.setOsVersion(osVersion);
            wrapperUtil.setManufacturer(manufacturer);
            EnvironmentUtil.setDeviceName(deviceName);

            // valueOf is case-sensitive against the enum constants, which is why the value is
            // upper-cased first. For example, "sauceweb" becomes SAUCEWEB. An unknown name throws
            // IllegalArgumentException, which the outer catch rewraps.
            DeviceType type = DeviceType.valueOf(deviceType.toUpperCase());
            // Only the two DC types read "region". For every other type, region stays null when it
            // is passed on, including TDMOBILEWEB.
            if (type.equals(DeviceType.DCMOBILEWEB) ||
                    type.equals(DeviceType.DCNATIVE)) {
                if (jsonObject.containsKey("region")) {
                    region = DeviceLabRegion.valueOf((String) jsonObject.get("region"));
                } else {
                    throw new RuntimeException("Fetching Device Cloud device, Expected region to be in configuration.");
                }
            }

            // Each case builds into webDriver or appiumDriver depending on whether it is a web or
            // native type. Both BrowserStack web variants share one builder, and that builder
            // tells browser from device by deviceClass. A type with no case leaves both fields
            // unchanged.
            switch (type) {
                case SAUCEWEB: {
                    getSauceBrowser(deviceClass, caps, setupProfile, profile, hubUrl);
                    break;
                }
                case SAUCENATIVE: {
                    getSauceLabsNativeDriver(deviceClass, caps, hubUrl);
                    break;
                }
                case SAUCEMOBILEWEB: {
                    getSauceLabsMobileWebDriver(deviceClass, caps, hubUrl);
                    break;
                }
                case BROWSER_STACK_WEB: {
                    getBrowserStackBrowser(deviceClass, caps, setupProfile, profile, hubUrl);
                    break;
                }
                case BROWSER_STACK_MOBILE_WEB: {
                    getBrowserStackBrowser(deviceClass, caps, setupProfile, profile, hubUrl);
                    break;
                }
                case LOCALWEB: {
                    getLocalBrowser(deviceClass, caps, setupProfile, profile, hubUrl);
                    break;
                }
                case LOCALNATIVE: {
                    getLocalNative(deviceClass, caps, hubUrl);
                    break;
                }
                case LOCALMOBILEWEB: {
                    getLocalMobileWeb(deviceClass, caps, hubUrl);
                    break;
                }
                case DCNATIVE: {
                    getTestDroidDevice(deviceClass, caps, region, hubUrl);
                    break;
                }
                case DCMOBILEWEB: {
                    getTestDroidMobileWebDevice(deviceClass, caps, region, hubUrl);
                    break;
                }
                case TDNATIVE: {
                    getTestDroidDevice(deviceClass, caps, null, hubUrl);
                    break;
                }
                case TDMOBILEWEB: {
                    getTestDroidMobileWebDevice(deviceClass, caps, region, hubUrl);
                    break;
                }
                case TESTOBJECTNATIVE: {
                    getTestObjectNativeDriver(deviceClass, caps, hubUrl);
                    break;
                }
                case TESTOBJECTMOBILEWEB: {
                    getTestObjectMobileWebDriver(deviceClass, caps, hubUrl);
                    break;
                }
                case BROWSER_STACK_NATIVE: {
                    getBrowserStackNativeDriver(deviceClass, caps, hubUrl);
                    break;
                }
                case EXPERITESTNATIVE: {
                    getExperitestNativeDriver(deviceClass, caps, hubUrl);
                    break;
                }
                case EXPERITESTMOBILEWEB: {
                    getExperitestMobileWebDriver(deviceClass, caps, hubUrl);
                    break;
                }
            }

        } catch (Exception e) {
            logger.error("Error handling the driver configuration file.");
            e.printStackTrace();
            throw new RuntimeException(String.format("Driver Configuration Exception thrown. Using [%s].", System.getProperty("driverConfig") + ".json"));
        }
    }

    /*
     * SAUCELABS METHODS
     */
    public void getSauceBrowser(String deviceClass, JSONObject capabilities,
                                boolean setupProfile, FirefoxProfile profile, String hubUrl) {

        // Builds a RemoteWebDriver on Sauce. Browser caps are picked by deviceClass, then the
        // optional tunnel, the config caps, the run-id name, the profile and the screen size are
        // layered on in that order, and finally the session id is logged.
        env.setIsRemoteTestRun(true);
        runUtil.setRunId();
        // hubUrl is a format string. Its first two %s placeholders receive the username and the
        // token from the environment, in that order.
        String hubUrlWithCredentials = String.format(hubUrl, System.getenv("SL_USERNAME"), System.getenv("SL_TOKEN"));
        // This default stays empty if deviceClass matches none of the four browser names. The
        // session then relies only on the config caps.
        DesiredCapabilities caps = new DesiredCapabilities();

        if (deviceClass.toLowerCase().equals("firefox")) {
            logger.debug("Setting Firefox Caps");
            caps = DesiredCapabilities.firefox();
            env.setBrowserType(BrowserType.FIREFOX);
        } else if (deviceClass.toLowerCase().equals("chrome")) {
            logger.debug("Setting Chrome Caps");
            caps = DesiredCapabilities.chrome();
            env.setBrowserType(BrowserType.CHROME);
            // The proxy extension is added only for Chrome, and only when a non-zero test proxy
            // port is configured.
            if (env.getTestProxyPort() != 0) {
                setChromeProxyExtension(caps);
            }
        } else if (deviceClass.toLowerCase().equals("safari")) {
            logger.debug("Setting Safari Caps");
            caps = DesiredCapabilities.safari();
            env.setBrowserType(BrowserType.SAFARI);
        } else if (deviceClass.toLowerCase().equals("internet explorer")) {
            logger.debug("Setting IE Caps");
            caps = DesiredCapabilities.internetExplorer();
            env.setBrowserType(BrowserType.IE);
        }

        if (!env.getSauceConnectTunnelId().isEmpty()) {
            logger.debug("Setting up Sauce Connect.");
            caps.setCapability("tunnelIdentifier", env.getSauceConnectTunnelId());
        }

        // Config caps are applied after the browser defaults so they can override them. "name" is
        // set afterwards, so the run id always replaces any name given in the config.
        wrapperUtil.setCapsFromConfig(caps, capabilities);
        caps.setCapability("name", runUtil.getRunId());

        if (setupProfile) {
            caps.setCapability("firefox_profile", profile);
        }

        // When a browser dimension is configured, the merged caps must contain a "platform"
        // capability, because its toString is called here. A platform such as "macOS" selects the
        // Mac dimension, and "Windows" selects the PC one.
        if (env.getBrowserDimension() != null) {
            if (caps.getCapability("platform").toString().toLowerCase().contains("macos")) {
                caps.setCapability("screenResolution", env.getBrowserDimension().getMacDimension());
            } else {
                caps.setCapability("screenResolution", env.getBrowserDimension().getPCDimension());
            }
        }

        try {
            logger.debug(String.format("Fetching Browser from Sauce [%s] with caps [%s] ", hubUrl, caps.toString()));
            // With keep-alive enabled, the session uses an HttpCommandExecutor backed by an
            // HttpFactoryWithTimeOut built from a fresh HttpClientBuilder. Otherwise the default
            // client from the URL constructor is used.
            if (env.getKeepAlive()) {
                HttpClientBuilder builder = HttpClientBuilder.create();
                HttpFactoryWithTimeOut factory = new HttpFactoryWithTimeOut(builder);

                HttpCommandExecutor executor = new HttpCommandExecutor(new HashMap<>(), new URL(hubUrlWithCredentials), factory);
                webDriver = new RemoteWebDriver(executor, caps);
            } else {
                webDriver = new RemoteWebDriver(new URL(hubUrlWithCredentials), caps);
            }
            env.setIsRemoteTestRun(true);
        } catch (MalformedURLException e) {
            logger.error("Exception generated when trying to create the Remote WebDriver on Sauce.");
            e.printStackTrace();
        } catch (Exception e) {
            logger.error("Exception generated when trying to create the Remote WebDriver on Sauce.");
            e.printStackTrace();
        }
        // A 10-second implicit wait applies to every element lookup on this session.
        webDriver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
        wrapperUtil.logUserAgentString(webDriver);

        // Must run after webDriver is assigned, because logSessionID casts it to RemoteWebDriver
        // and stores its session id as the Sauce job id.
        logSessionID();
    }

    /**
     * Builds a native Appium session on Sauce. Unless uploadApp is set to something other than
     * "true", it first uploads the file named by buildFileName. It then picks iOS or Android from
     * the shared iOS flag and optionally uses the keep-alive executor.
     */
    private void getSauceLabsNativeDriver(String deviceClass, JSONObject capabilities, String hubUrl) {
        String buildName = System.getProperty("buildFileName");
        String uploadApp = System.getProperty("uploadApp");
        env.setIsRemoteTestRun(true);
        runUtil.setRunId();
        DesiredCapabilities caps = new DesiredCapabilities();

        // An absent uploadApp counts as "true". Only an explicit non-"true" value, such as
        // "false", skips the upload and the buildFileName check.
        if (uploadApp == null || uploadApp.equals("true")) {
            if (buildName == null) {
                throw new RuntimeException("Missing requried parameter - buildFileName.");
            }

            SauceApiHelper util = new SauceApiHelper();
            // Upload the build to SauceLabs supported url
            File buildFile = new File(buildName);
            util.uploadAppFile(buildFile);
            // The app is referenced by its file name in Sauce storage. For example,
            // buildFileName=/builds/app.apk gives "sauce-storage:app.apk".
            caps.setCapability("app", String.format("sauce-storage:%s", buildFile.getName()));
        }

        // The iphone and ipad branches set the iOS flag that later selects IOSDriver. The Android
        // branches leave it unset here, so AndroidDriver is chosen unless an earlier run set it.
        if (deviceClass.toLowerCase().equals("iphone")) {
            caps = DesiredCapabilities.iphone();
            env.setIsMobileIOS(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            caps = DesiredCapabilities.ipad();
            env.setIsMobileIOS(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            env.setIsTablet(true);
            env.setIsAndroidTablet(true);
            env.setIsMobileAndroid(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            env.setIsPhone(true);
            env.setIsMobileAndroid(true);
        }

        if (!env.getSauceConnectTunnelId().isEmpty()) {
            logger.debug("Setting up Sauce Connect.");
            caps.setCapability("tunnelIdentifier", env.getSauceConnectTunnelId());
        }

        // The 300-second timeout and the run-id name are set before the config caps, so the config
        // can override both.
        caps.setCapability("newCommandTimeout", 300);
        caps.setCapability("name", runUtil.getRunId());
        wrapperUtil.setCapsFromConfig(caps, capabilities);


        String hubUrlWithCredentials = String.format(hubUrl, System.getenv("SL_USERNAME"), System.getenv("SL_TOKEN"));
        logger.debug("Caps : " + caps.toString());

        try {
            // The executor stays null without keep-alive, and each platform branch below then
            // falls back to the plain URL constructor.
            HttpCommandExecutor executor = null;
            if (env.getKeepAlive()) {
                HttpClientBuilder builder = HttpClientBuilder.create();
                HttpFactoryWithTimeOut factory = new HttpFactoryWithTimeOut(builder);

                executor = new HttpCommandExecutor(new HashMap<>(), new URL(hubUrlWithCredentials), factory);
            }

            if (env.getIsMobileIOS()) {
                if (env.getKeepAlive()) {
                    appiumDriver = new IOSDriver(executor, caps);
                } else {
                    appiumDriver = new IOSDriver(new URL(hubUrlWithCredentials), caps);
                }
            } else {
                if (env.getKeepAlive()) {
                    appiumDriver = new AndroidDriver(executor, caps);
                } else {
                    appiumDriver = new AndroidDriver(new URL(hubUrlWithCredentials), caps);
                }
            }

        } catch (MalformedURLException e) {
            logger.error("Exception generated when trying to create a Appium Driver on Sauce.");
            e.printStackTrace();
        }

    }

    /**
     * Builds a mobile-web session on Sauce, using IOSDriver or AndroidDriver as the web driver,
     * and logs its session id.
     */
    private void getSauceLabsMobileWebDriver(String deviceClass, JSONObject capabilities, String hubUrl) {
        env.setIsRemoteTestRun(true);
        runUtil.setRunId();
        // deviceClass must be iphone, ipad, androidtablet or androidphone in any case. Otherwise
        // caps stays null when the capabilities are set below.
        DesiredCapabilities caps = null;

        if (deviceClass.toLowerCase().equals("iphone")) {
            caps = DesiredCapabilities.iphone();
            env.setIsIosMobileWeb(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            caps = DesiredCapabilities.ipad();
            env.setIsIosMobileWeb(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            caps = DesiredCapabilities.android();
            env.setIsAndroidMobileWeb(true);
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            caps = DesiredCapabilities.android();
            env.setIsPhone(true);
            env.setIsAndroidMobileWeb(true);
        }

        if (!env.getSauceConnectTunnelId().isEmpty()) {
            logger.debug("Setting up Sauce Connect.");
            caps.setCapability("tunnelIdentifier", env.getSauceConnectTunnelId());
        }

        if (!env.getSauceConnectTunnelId().isEmpty()) {
            logger.debug("Setting up Sauce Connect.");
            caps.setCapability("tunnelIdentifier", env.getSauceConnectTunnelId());
        }

        wrapperUtil.setCapsFromConfig(caps, capabilities);

        // The name is set after the config caps, so the run id always wins over a configured name.
        caps.setCapability("name", runUtil.getRunId());
        String hubUrlWithCredentials = String.format(hubUrl, System.getenv("SL_USERNAME"), System.getenv("SL_TOKEN"));

        try {
            // The driver type follows the iOS mobile-web flag set by the iphone and ipad branches
            // above.
            if (env.getIsIOSMobileWeb()) {
                webDriver = new IOSDriver(new URL(hubUrlWithCredentials), caps);
            } else {
                webDriver = new AndroidDriver(new URL(hubUrlWithCredentials), caps);
            }
        } catch (MalformedURLException e) {
            logger.error("Exception generated when trying to create a Appium Driver on Sauce.");
            e.printStackTrace();
        }

        logSessionID();
    }


    /*
     * Browser Stack Methods
     */
    private void getBrowserStackBrowser(String deviceClass,
                                        JSONObject capabilities, boolean setupProfile, FirefoxProfile profile, String hubUrl) {

        // Builds a RemoteWebDriver on BrowserStack for desktop browsers and mobile browsers alike.
        // Config caps come first and are then overridden by the name, the debug flag, the Local
        // tunnel, autoWait and per-browser settings. Device flags are set after the session
        // exists.
        env.setIsRemoteTestRun(true);
        runUtil.setRunId();
        String hubUrlWithCredentials = String.format(hubUrl, System.getenv("BS_USERNAME"), System.getenv("BS_TOKEN"));
        DesiredCapabilities caps = new DesiredCapabilities();

        // Config caps are merged before the fixed settings below, so "name", "browserstack.debug"
        // and the Local settings always take the values set here.
        wrapperUtil.setCapsFromConfig(caps, capabilities);

        caps.setCapability("name", runUtil.getRunId());
        caps.setCapability("browserstack.debug", "true");

        if (env.useBrowserStackLocal()) {
            logger.debug("Setting up BrowserStack Local.");
            caps.setCapability("browserstack.local", "true");
            caps.setCapability("browserstack.localIdentifier", env.getBrowserStackIdentifier());
        }

        // autoWait is passed through only when the system property is present.
        String autoWait = System.getProperty("browserstack.autoWait", null);
        if (autoWait != null) {
            caps.setCapability("browserstack.autoWait", autoWait);
        }

        if (deviceClass.toLowerCase().equals("firefox")) {
            if (setupProfile) {
                caps.setCapability("firefox_profile", profile);
            }
            env.setBrowserType(BrowserType.FIREFOX);
        } else if (deviceClass.toLowerCase().equals("chrome")) {
            if (env.getTestProxyPort() != 0) {
                setChromeProxyExtension(caps);
            }
            env.setBrowserType(BrowserType.CHROME);
        } else if (deviceClass.toLowerCase().equals("internet explorer")) {
            // Internet Explorer sessions pin the BrowserStack IE driver capability to the fixed
            // value shown.
            caps.setCapability("browserstack.ie.driver", "2.53.1");
            env.setBrowserType(BrowserType.IE);
        } else if (deviceClass.toLowerCase().equals("safari")) {
            env.setBrowserType(BrowserType.SAFARI);
        }

        try {
            logger.debug("Desired Caps : " + caps.toString());
            webDriver = new RemoteWebDriver(new URL(hubUrlWithCredentials), caps);
            // Logging the session id here also requires that the constructor succeeded. If it
            // throws a WebDriverException, that exception is logged by the second catch.
            logger.debug("Session ID: " + ((RemoteWebDriver) webDriver).getSessionId().toString());
        } catch (MalformedURLException e) {
            logger.error("Exception generated when tgrying to create the Remote WebDriver.");
            e.printStackTrace();
        } catch (WebDriverException wde) {
            logger.error("WebDriverException was thrown when attempting to connect to a Browser Stack Device.");
            wde.printStackTrace();
        }
        // These checks are case-sensitive, unlike the browser checks above. deviceClass must
        // already be lowercase, for example "iphone" and not "iPhone", for the mobile flags to be
        // set.
        if (deviceClass.equals("iphone")) {
            env.setIsIosMobileWeb(true);
            env.setIsPhone(true);
            env.setIsTablet(false);
        } else if (deviceClass.equals("ipad")) {
            env.setIsIosMobileWeb(true);
            env.setIsTablet(true);
            env.setIsPhone(false);
        } else if (deviceClass.equals("androidtablet")) {
            env.setIsAndroidMobileWeb(true);
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
            env.setIsPhone(false);
        } else if (deviceClass.equals("androidphone")) {
            env.setIsAndroidMobileWeb(true);
            env.setIsAndroidTablet(false);
            env.setIsTablet(false);
            env.setIsPhone(true);
        }
        runUtil.setRunId();
    }

    /*
     * LOCAL DRIVERS
     */
    private void getLocalBrowser(String deviceClass, JSONObject capabilities, boolean setupProfile,
                                 FirefoxProfile profile, String hubUrl) {
        // Builds a browser on this machine when hubUrl is "local" (in any case), and otherwise a
        // RemoteWebDriver at hubUrl. Browser type is recorded first, and every session then gets a
        // 15-second implicit wait.
        DesiredCapabilities caps = new DesiredCapabilities();
        wrapperUtil.setCapsFromConfig(caps, capabilities);

        setBrowserType(deviceClass);

        if (hubUrl.equalsIgnoreCase("local")) {
            // The Chrome driver path must be set as a system property before ChromeDriver is
            // constructed. It comes from the non-standard "browserSysDriverPath" capability in the
            // config.
            if (deviceClass.toLowerCase().equals("chrome") && caps.getCapability("browserSysDriverPath") != null)
                System.setProperty("webdriver.chrome.driver", caps.getCapability("browserSysDriverPath").toString());
            if (deviceClass.toLowerCase().equals("firefox")) {
                if (setupProfile) {
                    caps.setCapability("firefox_profile", profile);
                }
                // Firefox is maximized. Chrome, Internet Explorer and Edge are sized to 1920x1080
                // at the top-left corner. Safari keeps its default window.
                webDriver = new FirefoxDriver(caps);
                webDriver.manage().window().maximize();
            } else if (deviceClass.toLowerCase().equals("chrome")) {
                if (env.getTestProxyPort() != 0) {
                    setChromeProxyExtension(caps);
                }
                webDriver = new ChromeDriver(caps);
                webDriver.manage().window().setSize(new Dimension(1920, 1080));
                webDriver.manage().window().setPosition(new Point(0, 0));
            } else if (deviceClass.toLowerCase().equals("internet explorer")) {
                webDriver = new InternetExplorerDriver(caps);
                webDriver.manage().window().setSize(new Dimension(1920, 1080));
                webDriver.manage().window().setPosition(new Point(0, 0));
            } else if (deviceClass.toLowerCase().equals("edge")) {
                webDriver = new EdgeDriver(caps);
                webDriver.manage().window().setSize(new Dimension(1920, 1080));
                webDriver.manage().window().setPosition(new Point(0, 0));
            } else if (deviceClass.toLowerCase().equals("safari")) {
                // A deviceClass matching none of these names creates no local driver, leaving
                // webDriver as it was.
                webDriver = new SafariDriver(caps);
            }
        } else {
            logger.info("connecting to hub at " + hubUrl);
            try {
                // For a remote hub, the whole hubUrl is used as given, without credentials or a
                // "/wd/hub" suffix.
                webDriver = new RemoteWebDriver(new URL(hubUrl), caps);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // The implicit wait is wrapped in try because webDriver may be unset when creation above
        // did not happen.
        try {
            webDriver.manage().timeouts().implicitlyWait(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            logger.error("Exception generated when tgrying to create the Local WebDriver.");
            e.printStackTrace();
        }
        wrapperUtil.logUserAgentString(webDriver);
        runUtil.setRunId();
    }

    /**
     * Builds a native Appium session on a local or self-hosted Appium server. The app and the iOS
     * udid are filled from environment settings when the config leaves them out.
     */
    private void getLocalNative(String deviceClass, JSONObject capabilities, String hubUrl) {
        env.setIsMobileTest(true);
        if (deviceClass.toLowerCase().equals("iphone")) {
            env.setIsMobileIOS(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            env.setIsMobileIOS(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            env.setIsMobileAndroid(true);
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            env.setIsMobileAndroid(true);
            env.setIsPhone(true);
        }
        try {
            DesiredCapabilities caps = new DesiredCapabilities();
            wrapperUtil.setCapsFromConfig(caps, capabilities);

            // The config's "app" wins. Only when it is absent does the build file name from the
            // environment become the app.
            if (caps.getCapability("app") == null) {
                caps.setCapability("app", env.getBuildFileName());
            }

            // The udid default applies only to iOS tests. Android sessions rely on the config or
            // Appium's own device choice.
            if (caps.getCapability("udid") == null && env.isMobileIOSTest()) {
                caps.setCapability("udid", env.getUdid());
            }

            // The server address comes from getLocalAppiumHubUrl, so hubUrl must be "local" or
            // begin with "http".
            if (env.getIsMobileIOS()) {
                appiumDriver = new IOSDriver(new URL(getLocalAppiumHubUrl(hubUrl)), caps);
            } else {
                appiumDriver = new AndroidDriver(new URL(getLocalAppiumHubUrl(hubUrl)), caps);
            }
            logger.info(String.format("Created local iPad Device with [%s].", env.getBuildFileName()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        runUtil.setRunId();
    }

    /**
     * Builds a mobile-web session on a local Appium server, filling in Safari or Chrome defaults
     * for each cap that the config does not set.
     */
    private void getLocalMobileWeb(String deviceClass, JSONObject capabilities, String hubUrl) {
        env.setIsMobileTest(true);
        if (deviceClass.toLowerCase().equals("iphone")) {
            env.setIsIosMobileWeb(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            env.setIsIosMobileWeb(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            env.setIsAndroidMobileWeb(true);
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            env.setIsAndroidMobileWeb(true);
            env.setIsPhone(true);
        }

        try {
            DesiredCapabilities caps = new DesiredCapabilities();
            wrapperUtil.setCapsFromConfig(caps, capabilities);
            // Every default below is applied only when the config caps lack that key, so the
            // config can override each one. Three of the defaults apply only to iOS mobile web.
            if (caps.getCapability("udid") == null && env.getIsIOSMobileWeb()) {
                caps.setCapability("udid", env.getUdid());
            }
            if (caps.getCapability("bundleid") == null && env.getIsIOSMobileWeb()) {
                caps.setCapability("bundleid", "com.apple.mobilesafari");
            }
            if (caps.getCapability("safariAllowPopups") == null && env.getIsIOSMobileWeb()) {
                caps.setCapability("safariAllowPopups", true);
            }
            // With no configured browserName, iOS mobile web gets "Safari" and everything else
            // gets "Chrome".
            if (caps.getCapability("browserName") == null) {
                if (env.getIsIOSMobileWeb()) {
                    caps.setCapability("browserName", "Safari");
                } else {
                    caps.setCapability("browserName", "Chrome");
                }
            }
            if (caps.getCapability("newCommandTimeout") == null) {
                caps.setCapability("newCommandTimeout", env.getNewCommandTimeout());
            }

            if (env.getIsIOSMobileWeb()) {
                webDriver = new IOSDriver(new URL(getLocalAppiumHubUrl(hubUrl)), caps);
            } else {
                webDriver = new AndroidDriver(new URL(getLocalAppiumHubUrl(hubUrl)), caps);
            }
            logger.info(String.format("Created local mobile web driver for device class '%s'", deviceClass.toLowerCase()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        runUtil.setRunId();
    }

    /**
     * Maps hubUrl to an Appium server address. "local" (in any case) gives the fixed localhost
     * server on port 4723 with "/wd/hub". A value starting with "http" is used unchanged. Anything
     * else throws.
     */
    private String getLocalAppiumHubUrl(String hubUrl) {
        if (hubUrl.equalsIgnoreCase("local")) {
            return "http://localhost:4723/wd/hub";
        } else if (hubUrl.startsWith("http")) {
            return hubUrl;
        } else {
            throw new RuntimeException(String.format("hubUrl needs to be set to either 'local' or the full url for the appium server (http://localhost:<port>/wd/hub)"));
        }
    }

    /*
     * TESTDROID METHODS
     */
    private void getTestDroidDevice(String deviceClass, JSONObject capabilities, DeviceLabRegion region, String hubUrl) {
        // Builds a native session on the device-cloud hub at hubUrl plus "/wd/hub", with
        // credentials, app key, run name and project in the caps. While the hub reports that
        // devices are busy, it waits one minute and calls itself again, up to the number left in
        // retryCount.
        env.setIsMobileTest(true);
        if (deviceClass.toLowerCase().equals("iphone")) {
            env.setIsMobileIOS(true);
            env.setIsMobileAndroid(false);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            env.setIsMobileIOS(true);
            env.setIsMobileAndroid(false);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            env.setIsAndroidTablet(true);
            env.setIsMobileAndroid(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            env.setIsAndroidTablet(false);
            env.setIsMobileAndroid(true);
            env.setIsPhone(true);
        }

        runUtil.setRunId();
        String testDroidProjectName = "";
        // An empty project name falls back to the native iOS project name, for Android devices as
        // well.
        if (env.getTestDroidProjectName().length() == 0) {
            testDroidProjectName = env.getTestDroidNativeIOSProjectName();
        } else {
            testDroidProjectName = env.getTestDroidProjectName();
        }

        try {
            DesiredCapabilities caps = new DesiredCapabilities();
            caps.setCapability("testdroid_username", System.getenv("TD_USERNAME"));
            caps.setCapability("testdroid_password", System.getenv("TD_PASSWORD"));
            caps.setCapability("testdroid_app", env.getTestDroidBuildKey());
            // The test run is named from the run id and the device name joined by "^^". For
            // example, run id "R1" and device "dev1" give "R1^^dev1".
            caps.setCapability("testdroid_testrun", runUtil.getRunId() + "^^" + env.getDeviceName());
            caps.setCapability("testdroid_testTimeout", "2400");
            caps.setCapability("testdroid_project", testDroidProjectName);
            // The "app" capability holds the Android package or the iOS bundle id, chosen by the
            // shared Android flag that the branches above set.
            if (env.getIsMobileAndroid()) {
                caps.setCapability("app", env.getAppPackage());
            } else {
                caps.setCapability("app", env.getIosBundleId());
            }

            // Config caps are applied after these defaults, so the config can replace any of them.
            wrapperUtil.setCapsFromConfig(caps, capabilities);

            logger.debug("Desired Capabilities for DC Native Device: " + caps);
            logger.debug("Device Cloud URL : " + hubUrl);

            if (env.isMobileIOSTest()) {
                appiumDriver = new IOSDriver(new URL(hubUrl + "/wd/hub"), caps);
            } else {
                appiumDriver = new AndroidDriver(new URL(hubUrl + "/wd/hub"), caps);
            }
        } catch (Exception e) {
            // Only errors whose text contains the busy-device message are retried. With retryCount
            // at 5, a run that stays busy makes one first attempt and five retries, about five
            // minutes of waiting, and then throws.
            if (e.toString().contains("devices are busy at the moment")) {
                if (retryCount > 0) {
                    retryCount--;
                    logger.info("Devices were busy, waiting one minute.");
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException f) {
                        f.printStackTrace();
                    }
                    // The return is needed after the recursive call, so that the outer call does
                    // not continue to the throw below once the retry has succeeded.
                    getTestDroidDevice(deviceClass, capabilities, region, hubUrl); // Recursively calling getTestDroidDevice again.
                    return;
                }
            }
            e.printStackTrace();
            throw new RuntimeException("Exception occurred when fetching current device.");
        }
    }

    /**
     * Builds a RemoteWebDriver for mobile web on the device-cloud hub at hubUrl plus "/wd/hub".
     * The config caps are merged over the username and token caps, and any failure becomes a
     * RuntimeException without the original cause.
     */
    private void getTestDroidMobileWebDevice(String deviceClass, JSONObject capabilities, DeviceLabRegion region, String hubUrl) {
        env.setIsMobileTest(true);
        if (deviceClass.toLowerCase().equals("iphone")) {
            env.setIsMobileIOS(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            env.setIsMobileIOS(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            env.setIsAndroidTablet(false);
            env.setIsPhone(true);
        }
        String testDroidProjectName = "";
        if (env.getTestDroidProjectName().length() == 0) {
            testDroidProjectName = env.getTestDroidNativeIOSProjectName();
        } else {
            testDroidProjectName = env.getTestDroidProjectName();
        }

        try {
            DesiredCapabilities caps = new DesiredCapabilities();
            caps.setCapability("testdroid_username", System.getenv("TD_USERNAME"));
            caps.setCapability("testdroid_password", System.getenv("TD_TOKEN"));
            wrapperUtil.setCapsFromConfig(caps, capabilities);

            logger.debug("Desired Capabilities : " + capabilities);

            webDriver = new RemoteWebDriver(new URL(hubUrl + "/wd/hub"), caps);
        } catch (Exception e) {
            throw new RuntimeException("Exception occurred when fetching current device.");
        }
        runUtil.setRunId();
    }

    /**
     * Builds an iOS native session on the Appium server of the device host, at localhost on the
     * appiumPort port. The app is read from application.ipa in the working directory. Fixed OS
     * metadata is recorded first, and the device name is taken from DEVICE_DISPLAY_NAME only once
     * the session exists.
     */
    public void getIOSServerSideDriver() {
        wrapperUtil.setOs("IOS");
        wrapperUtil.setOsVersion("IOS");
        wrapperUtil.setManufacturer("Apple");
        env.setIsRemoteTestRun(true);
        env.setIsMobileTest(true);
        env.setIsMobileIOS(true);
        logger.info("Getting server side IOS driver.");
        try {
            DesiredCapabilities capabilities = new DesiredCapabilities();
            capabilities.setCapability("platformName", "iOS");
            capabilities.setCapability("deviceName", "Local Device");
            capabilities.setCapability("app", System.getProperty("user.dir") + "/application.ipa");
            capabilities.setCapability("autoAcceptAlerts", env.getAutoAcceptAlerts());
            capabilities.setCapability("newCommandTimeout", env.getNewCommandTimeout());
            capabilities.setCapability("testdroid_testTimeout", env.getTestDroidProjectTimeOut());
            capabilities.setCapability("automationName", env.getAutomationName());
            // udid is sent only when the environment provides one. Otherwise the server chooses
            // the device.
            if (env.getUdid() != null) {
                capabilities.setCapability("udid", env.getUdid());
            }

            logger.info("Creating Appium session, this may take couple minutes..");
            appiumDriver = new IOSDriver(new URL(TESTDROID_SERVER + PORT + "/wd/hub"), capabilities);
            String deviceName = System.getenv("DEVICE_DISPLAY_NAME");
            logger.info("Setting Device Name in Driver WebDriverWrapper Call to " + deviceName);
            EnvironmentUtil.setDeviceName(deviceName);
            logger.info("Server Side IOS Driver created!");
        } catch (Exception e) {
            logger.error("Error occured when creating driver.");
            logger.error(e.getMessage());
            throw new RuntimeException("Driver creation Error");
        }
        runUtil.setRunId();
    }

    /**
     * Android counterpart of getIOSServerSideDriver. It clears the iOS flag before setting the
     * Android flags, so that a leftover iOS state from an earlier run does not pick the wrong
     * platform elsewhere.
     */
    public void getAndroidServerSideDriver() {
        wrapperUtil.setOs("Android");
        wrapperUtil.setOsVersion("AndroidSS");
        wrapperUtil.setManufacturer("Google");
        env.setIsRemoteTestRun(true);
        env.setIsMobileIOS(false);
        env.setIsMobileAndroid(true);
        env.setIsMobileTest(true);
        logger.info("Getting server side Android driver.");
        try {
            DesiredCapabilities capabilities = new DesiredCapabilities();
            capabilities.setCapability("platformName", "Android");
            capabilities.setCapability("testdroid_target", "Android");
            capabilities.setCapability("deviceName", "Android Device");
            // The APK must be in the working directory as application.apk. The package, activities
            // and other behaviour flags come from environment settings.
            capabilities.setCapability("app", System.getProperty("user.dir") + "/application.apk");
            capabilities.setCapability("appPackage", env.getAppPackage());
            capabilities.setCapability("appActivity", env.getAppActivity());
            capabilities.setCapability("appWaitActivity", env.getAppWaitActivity());
            capabilities.setCapability("autoAcceptAlerts", env.getAutoAcceptAlerts());
            capabilities.setCapability("newCommandTimeout", env.getNewCommandTimeout());
            capabilities.setCapability("recreateChromeDriverSessions", env.getRecreateChromeDriverSessions());
            capabilities.setCapability("nativeWebScreenshot", env.getNativeWebScreenshots());
            capabilities.setCapability("testdroid_testTimeout", env.getTestDroidProjectTimeOut());
            capabilities.setCapability("autoGrantPermissions", env.getAutoGrantPermissions());

            logger.info("Creating Appium session, this may take couple minutes..");
            appiumDriver = new AndroidDriver(
                    new URL(TESTDROID_SERVER + PORT + "/wd/hub"), capabilities);
            String deviceName = System.getenv("DEVICE_DISPLAY_NAME");

            logger.info("Setting Device Name in Driver WebDriverWrapper Call to " + deviceName);
            EnvironmentUtil.setDeviceName(deviceName);
            logger.info("Server Side Android Driver created!");
        } catch (Exception e) {
            logger.error("Error occured when creating driver.");
            logger.error(e.getMessage());
            throw new RuntimeException("Driver creation Error");
        }
        runUtil.setRunId();
    }

    /**
     * Builds a Chrome session on an Android device through the Appium server on the device lab
     * host. The driver is stored as the web driver that getWebDriver returns.
     */
    public void getAndroidServerSideMWDriver() {
        // The OS version starts as a placeholder and is replaced once the session exists, using
        // the version that deviceLabApiUtil returns for the device's display name.
        wrapperUtil.setOs("Android");
        wrapperUtil.setOsVersion("AndroidSS");
        wrapperUtil.setManufacturer("Google");
        env.setIsRemoteTestRun(true);
        env.setIsMobileIOS(false);
        env.setIsMobileAndroid(true);
        env.setIsMobileTest(true);
        env.setIsAndroidMobileWeb(true);
        logger.info("Getting server side Android driver.");
        try {
            DesiredCapabilities capabilities = new DesiredCapabilities();
            capabilities.setCapability("platformName", "Android");
            capabilities.setCapability("testdroid_target", "Android");
            capabilities.setCapability("deviceName", "Android Device");
            capabilities.setCapability("app", System.getProperty("user.dir") + "/application.apk");
            capabilities.setCapability("appPackage", env.getAppPackage());
            capabilities.setCapability("appActivity", env.getAppActivity());
            capabilities.setCapability("autoAcceptAlerts", env.getAutoAcceptAlerts());
            capabilities.setCapability("newCommandTimeout", 300);
            capabilities.setCapability("device", "android");
            // This later assignment replaces the earlier "testdroid_target" value of "Android", so
            // the session targets Chrome. The repeated newCommandTimeout simply sets 300 again.
            capabilities.setCapability("testdroid_target", "chrome");
            capabilities.setCapability("browserName", "chrome");
            capabilities.setCapability("newCommandTimeout", 300);
            capabilities.setCapability("autoGrantPermissions", true);

            logger.info("Creating Appium session, this may take couple minutes..");
            webDriver = new AndroidDriver(new URL(TESTDROID_SERVER + PORT + "/wd/hub"), capabilities);
            String deviceName = System.getenv("DEVICE_DISPLAY_NAME");
            logger.info("Setting Device Name in Driver WebDriverWrapper Call to " + deviceName);
            EnvironmentUtil.setDeviceName(deviceName);
            // The lookup needs the device name, which is known only after the session is created.
            // That is why it comes after the driver constructor.
            wrapperUtil.setOsVersion(deviceLabApiUtil.getDeviceOsVersion(deviceName));
            logger.info("Server Side Android Driver created!");
        } catch (Exception e) {
            logger.error("Error occured when creating driver.");
            logger.error(e.getMessage());
            throw new RuntimeException("Driver creation Error");
        }
        runUtil.setRunId();
    }

    /**
     * Builds a Safari session on an iOS device through the device host's Appium server and stores
     * it as the web driver. As on Android, the OS version is looked up after the session exists.
     */
    public void getIOSServerSideMWDriver() {
        wrapperUtil.setOs("IOS");
        wrapperUtil.setOsVersion("IOS SS");
        wrapperUtil.setManufacturer("Apple");
        env.setIsRemoteTestRun(true);
        env.setIsMobileIOS(true);
        env.setIsIosMobileWeb(true);
        logger.info("Getting server side IOS driver.");
        try {
            DesiredCapabilities capabilities = new DesiredCapabilities();
            capabilities.setCapability("platformName", "iOS");
            capabilities.setCapability("deviceName", "Local Device");
            capabilities.setCapability("app", System.getProperty("user.dir") + "/application.ipa");
            capabilities.setCapability("autoAcceptAlerts", env.getAutoAcceptAlerts());
            capabilities.setCapability("newCommandTimeout", 300);
            capabilities.setCapability("browserName", "safari");
            // This string "true" replaces the autoAcceptAlerts value from the environment that was
            // set above.
            capabilities.setCapability("autoAcceptAlerts", "true");
            capabilities.setCapability("testdroid_target", "safari");
            if (env.getUdid() != null) {
                capabilities.setCapability("udid", env.getUdid());
            }

            logger.info("Creating Appium session, this may take couple minutes..");
            webDriver = new IOSDriver(new URL(TESTDROID_SERVER + PORT + "/wd/hub"), capabilities);
            String deviceName = System.getenv("DEVICE_DISPLAY_NAME");
            logger.info("Setting Device Name in Driver WebDriverWrapper Call to " + deviceName);
            EnvironmentUtil.setDeviceName(deviceName);
            wrapperUtil.setOsVersion(deviceLabApiUtil.getDeviceOsVersion(deviceName));
            logger.info("Server Side IOS Driver created!");
        } catch (Exception e) {
            logger.error("Error occured when creating driver.");
            logger.error(e.getMessage());
            throw new RuntimeException("Driver creation Error");
        }
        runUtil.setRunId();
    }

    /*
     * AWS Methods
     */
    private void getAwsAndroidDriver() {
        // Builds an Android Appium session against the Appium server on the local machine on port
        // 4723, sending empty capabilities. The placeholder OS values set first are overwritten
        // with the device details that dfHelper reports.
        wrapperUtil.setOs("Android");
        wrapperUtil.setOsVersion("6.0.0");
        wrapperUtil.setManufacturer("Google");
        env.setIsRemoteTestRun(true);
        env.setIsMobileIOS(false);
        env.setIsMobileAndroid(true);
        env.setIsMobileTest(true);
        String URL_STRING = "http://127.0.0.1:4723/wd/hub";
        URL url = null;
        try {
            String deviceName = dfHelper.getDeviceName();
            String osName = dfHelper.getOSName();
            String osVersion = dfHelper.getOSversion();
            String manufacturer = dfHelper.getManufacturer();

            logger.info("Setting Device Name in DriverConnectionManager Call to " + deviceName);
            EnvironmentUtil.setDeviceName(deviceName);
            logger.info(String.format("Setting Device parameters to - OS:%s, Version:%s, Manufacturer:%s", osName, osVersion, manufacturer));
            wrapperUtil.setOs(osName);
            wrapperUtil.setOsVersion(osVersion);
            wrapperUtil.setManufacturer(manufacturer);

            url = new URL(URL_STRING);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // If building the URL had failed, url would still be null at this point. The constructor
        // sits outside the try, so its own failures go up to the caller unchanged.
        appiumDriver = new AndroidDriver(url, new DesiredCapabilities());
        runUtil.setRunId();
    }

    /**
     * iOS counterpart of getAwsAndroidDriver, with the same order: placeholders, then device
     * details from dfHelper, then a session with empty capabilities.
     */
    private void getAwsIOSDriver() {
        wrapperUtil.setOs("iOS");
        wrapperUtil.setOsVersion("9.2.1");
        wrapperUtil.setManufacturer("Apple");
        env.setIsRemoteTestRun(true);
        env.setIsMobileTest(true);
        env.setIsMobileIOS(true);
        String URL_STRING = "http://127.0.0.1:4723/wd/hub";
        URL url = null;
        try {
            String deviceName = dfHelper.getDeviceName();
            String osName = dfHelper.getOSName();
            String osVersion = dfHelper.getOSversion();
            String manufacturer = dfHelper.getManufacturer();

            logger.info("Setting Device Name in DriverConnectionManager Call to " + deviceName);
            EnvironmentUtil.setDeviceName(deviceName);
            logger.info(String.format("Setting Device parameters to - OS:%s, Version:%s, Manufacturer:%s", osName, osVersion, manufacturer));
            wrapperUtil.setOs(osName);
            wrapperUtil.setOsVersion(osVersion);
            wrapperUtil.setManufacturer(manufacturer);

            url = new URL(URL_STRING);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        appiumDriver = new IOSDriver(url, new DesiredCapabilities());
        runUtil.setRunId();
    }

    /*
     *  Test Object Methods
     */
    private void getTestObjectNativeDriver(String deviceClass, JSONObject capabilities, String hubUrl) {
        // Builds a native session on the TestObject hub at hubUrl. An app id from the environment
        // is preferred. Without one, the file named by the buildFileName system property is
        // uploaded and the id returned by the upload is used.
        runUtil.setRunId();
        TestObjectApiHelper util = new TestObjectApiHelper();
        // At least one of the build file name or the app id must be set in the environment.
        // Otherwise the method throws the error in the else branch without creating a session.
        if (env.getBuildFileName() != null || env.getTestObjectAppId() != null) {
            String testObjectAppId = null;

            if (env.getTestObjectAppId() != null) {
                testObjectAppId = env.getTestObjectAppId();
            } else {
                File buildFile = null;
                try {
                    buildFile = new File(System.getProperty("buildFileName"));
                } catch (Exception e) {
                    logger.error("Exception occurred trying to load build file from local system.");
                    e.printStackTrace();
                }
                testObjectAppId = util.uploadAppFile(buildFile);
            }

            env.setIsRemoteTestRun(true);
            DesiredCapabilities caps = new DesiredCapabilities();

            if (deviceClass.toLowerCase().equals("iphone")) {
                caps = DesiredCapabilities.iphone();
                env.setIsMobileIOS(true);
                env.setIsPhone(true);
            } else if (deviceClass.toLowerCase().equals("ipad")) {
                caps = DesiredCapabilities.ipad();
                env.setIsMobileIOS(true);
                env.setIsTablet(true);
            } else if (deviceClass.toLowerCase().equals("androidtablet")) {
                env.setIsTablet(true);
                env.setIsAndroidTablet(true);
                env.setIsMobileAndroid(true);
            } else if (deviceClass.toLowerCase().equals("androidphone")) {
                env.setIsPhone(true);
                env.setIsMobileAndroid(true);
            }

            env.setIsMobileTest(true);
            if (!env.getSauceConnectTunnelId().isEmpty()) {
                logger.debug("Setting up Sauce Connect.");
                caps.setCapability("tunnelIdentifier", env.getSauceConnectTunnelId());
            }

            // The API key, suite name and test uuid are set before the config caps, so the config
            // can override them. The app id set further down cannot be overridden by the config.
            caps.setCapability("newCommandTimeout", 300);
            caps.setCapability("testobject_api_key", System.getenv("TEST_OBJECT_TOKEN"));
            caps.setCapability("testobject_suite_name", runUtil.getRunId());
            caps.setCapability("testobject_testuuid", runUtil.getRunId());

            wrapperUtil.setCapsFromConfig(caps, capabilities);

            logger.debug("Overwriting desired capability testobject_app_id with value " + testObjectAppId);
            // The value "latest" (in any case) leaves testobject_app_id as the config supplied it.
            // Any other id, such as one returned by the upload, overwrites it.
            if (testObjectAppId.equalsIgnoreCase("latest")) {
                // do nothing
            } else {
                caps.setCapability("testobject_app_id", testObjectAppId);
            }

            logger.debug("Caps : " + caps.toString());
            try {
                // The driver type follows the shared iOS flag that the iphone and ipad branches
                // set.
                if (env.getIsMobileIOS()) {
                    appiumDriver = new IOSDriver(new URL(hubUrl), caps);
                } else {
                    appiumDriver = new AndroidDriver(new URL(hubUrl), caps);
                }
            } catch (MalformedURLException e) {
                logger.error("Exception generated when trying to create an Appium Driver for Test Object.");
                e.printStackTrace();
            } catch (Exception e) {
                logger.error("Exception generating when trying to create an Appium Driver for Test Object.");
                e.printStackTrace();
            }

        } else {
            throw new RuntimeException("Missing requried parameter - buildFileName or app id from TestObject. This should be a full path on the local machine, an s3 uri, or an app id of any already uploaded build.");
        }
    }

    /**
     * Builds a native session on BrowserStack for an app that has already been uploaded. The app
     * id comes from the browserStackAppId system property, and hubUrl receives the BrowserStack
     * username and token as its two format arguments.
     */
    private void getBrowserStackNativeDriver(String deviceClass, JSONObject capabilities, String hubUrl) {
        runUtil.setRunId();
        String hubUrlWithCredentials = String.format(hubUrl, System.getenv("BS_USERNAME"), System.getenv("BS_TOKEN"));
        String browserStackAppId = null;
        // Without browserStackAppId the method throws at once and no session is attempted.
        if (System.getProperty("browserStackAppId") != null) {
            browserStackAppId = System.getProperty("browserStackAppId");
            logger.debug(browserStackAppId);
            env.setIsRemoteTestRun(true);
            DesiredCapabilities caps = new DesiredCapabilities();

            if (deviceClass.toLowerCase().equals("iphone")) {
                caps = DesiredCapabilities.iphone();
                env.setIsMobileIOS(true);
                env.setIsPhone(true);
            } else if (deviceClass.toLowerCase().equals("ipad")) {
                caps = DesiredCapabilities.ipad();
                env.setIsMobileIOS(true);
                env.setIsTablet(true);
            } else if (deviceClass.toLowerCase().equals("androidtablet")) {
                env.setIsTablet(true);
                env.setIsAndroidTablet(true);
                env.setIsMobileAndroid(true);
            } else if (deviceClass.toLowerCase().equals("androidphone")) {
                env.setIsPhone(true);
                env.setIsMobileAndroid(true);
            }

            env.setIsMobileTest(true);
            if (env.useBrowserStackLocal()) {
                logger.debug("Setting up BrowserStack Local.");
                caps.setCapability("browserstack.local", "true");
                caps.setCapability("browserstack.localIdentifier", env.getBrowserStackIdentifier());
            }

            wrapperUtil.setCapsFromConfig(caps, capabilities);

            logger.debug(browserStackAppId);
            // "app" is set after the config caps, so the system property always wins over an app
            // given in the config.
            caps.setCapability("app", browserStackAppId);
            logger.debug("Caps : " + caps.toString());
            try {
                if (env.getIsMobileIOS()) {
                    appiumDriver = new IOSDriver(new URL(hubUrlWithCredentials), caps);
                } else {
                    appiumDriver = new AndroidDriver(new URL(hubUrlWithCredentials), caps);
                }
            } catch (MalformedURLException e) {
                logger.error("Exception generated when trying to create an Appium Driver for Test Object.");
                e.printStackTrace();
            } catch (Exception e) {
                logger.error("Exception generating when trying to create an Appium Driver for Test Object.");
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("Missing required parameter - browserStackAppId");
        }
    }

    /**
     * Builds a TestObject mobile-web session at hubUrl. It switches the framework to raw CSS only
     * before anything else, and picks AndroidDriver or IOSDriver by the Android mobile-web flag.
     */
    private void getTestObjectMobileWebDriver(String deviceClass, JSONObject capabilities, String hubUrl) {
        logger.warn("Test Object Mobile Web doesn't support js injection.  Please force raw css mode.");
        env.setRawCssOnly(true);
        env.setIsRemoteTestRun(true);
        env.setIsMobileTest(true);
        runUtil.setRunId();
        DesiredCapabilities caps = new DesiredCapabilities();

        if (deviceClass.toLowerCase().equals("iphone")) {
            caps = DesiredCapabilities.iphone();
            env.setIsIosMobileWeb(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            caps = DesiredCapabilities.ipad();
            env.setIsIosMobileWeb(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            caps = DesiredCapabilities.android();
            env.setIsAndroidMobileWeb(true);
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            caps = DesiredCapabilities.android();
            env.setIsPhone(true);
            env.setIsAndroidMobileWeb(true);
        }

        if (!env.getSauceConnectTunnelId().isEmpty()) {
            logger.debug("Setting up Sauce Connect.");
            caps.setCapability("tunnelIdentifier", env.getSauceConnectTunnelId());
        }

        caps.setCapability("newCommandTimeout", 300);
        caps.setCapability("testobject_api_key", System.getenv("TEST_OBJECT_TOKEN"));
        // runId is read as a field here, while the other builders call getRunId. It is read after
        // setRunId has run above.
        caps.setCapability("testobject_suite_name", runUtil.runId);
        wrapperUtil.setCapsFromConfig(caps, capabilities);

        logger.debug("Caps : " + caps.toString());
        try {
            // A deviceClass other than the two Android names leaves the Android flag unset, so
            // IOSDriver is chosen.
            if (env.getIsAndroidMobileWeb()) {
                webDriver = new AndroidDriver(new URL(hubUrl), caps);
            } else {
                webDriver = new IOSDriver(new URL(hubUrl), caps);
            }

        } catch (MalformedURLException e) {
            logger.error("Exception generated when trying to create an MobileWeb Driver Driver for Test Object.");
            e.printStackTrace();
        } catch (Exception e) {
            logger.error("Exception generating when trying to create an Appium Driver for Test Object.");
            e.printStackTrace();
        }
    }

    /*
     * Experitest Methods
     */
    private void getExperitestNativeDriver(String deviceClass, JSONObject capabilities, String hubUrl) {
        // Builds a native Experitest session at hubUrl. It sets the platform caps from
        // deviceClass, then the access key from EXPERITEST_TOKEN and the run id as the test name,
        // before the config caps are merged.
        env.setIsRemoteTestRun(true);
        env.setIsMobileTest(true);
        runUtil.setRunId();

        DesiredCapabilities caps = new DesiredCapabilities();

        if (deviceClass.toLowerCase().equals("iphone")) {
            caps = DesiredCapabilities.iphone();
            env.setIsMobileIOS(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            caps = DesiredCapabilities.ipad();
            env.setIsMobileIOS(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            caps = DesiredCapabilities.android();
            env.setIsMobileAndroid(true);
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            caps = DesiredCapabilities.android();
            env.setIsPhone(true);
            env.setIsMobileAndroid(true);
        }

        caps.setCapability("newCommandTimeout", 300);
        caps.setCapability("accessKey", System.getenv("EXPERITEST_TOKEN"));
        caps.setCapability("testname", runUtil.getRunId());

        wrapperUtil.setCapsFromConfig(caps, capabilities);

        logger.debug("Caps : " + caps.toString());
        try {
            // The Android flag decides the platform, so a deviceClass that is none of the four
            // names is sent to IOSDriver.
            if (env.getIsMobileAndroid()) {
                appiumDriver = new AndroidDriver(new URL(hubUrl), caps);
            } else {
                appiumDriver = new IOSDriver(new URL(hubUrl), caps);
            }
        } catch (MalformedURLException e) {
            logger.error("Exception generated when trying to create an Appium Driver for Experitest.");
            e.printStackTrace();
        } catch (Exception e) {
            logger.error("Exception generating when trying to create an Appium Driver for Experitest.");
            e.printStackTrace();
        }
    }

    /**
     * Mobile-web version of the Experitest builder. It forces raw CSS mode and picks the driver
     * type by the Android mobile-web flag.
     */
    private void getExperitestMobileWebDriver(String deviceClass, JSONObject capabilities, String hubUrl) {
        env.setRawCssOnly(true);
        env.setIsRemoteTestRun(true);
        env.setIsMobileTest(true);
        runUtil.setRunId();
        DesiredCapabilities caps = new DesiredCapabilities();

        if (deviceClass.toLowerCase().equals("iphone")) {
            caps = DesiredCapabilities.iphone();
            env.setIsIosMobileWeb(true);
            env.setIsPhone(true);
        } else if (deviceClass.toLowerCase().equals("ipad")) {
            caps = DesiredCapabilities.ipad();
            env.setIsIosMobileWeb(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidtablet")) {
            caps = DesiredCapabilities.android();
            env.setIsAndroidMobileWeb(true);
            env.setIsAndroidTablet(true);
            env.setIsTablet(true);
        } else if (deviceClass.toLowerCase().equals("androidphone")) {
            caps = DesiredCapabilities.android();
            env.setIsPhone(true);
            env.setIsAndroidMobileWeb(true);
        }

        caps.setCapability("newCommandTimeout", 300);
        caps.setCapability("accessKey", System.getenv("EXPERITEST_TOKEN"));
        caps.setCapability("testname", runUtil.getRunId());
        wrapperUtil.setCapsFromConfig(caps, capabilities);

        logger.debug("Caps : " + caps.toString());
        try {
            if (env.getIsAndroidMobileWeb()) {
                webDriver = new AndroidDriver(new URL(hubUrl), caps);
            } else {
                webDriver = new IOSDriver(new URL(hubUrl), caps);
            }

        } catch (MalformedURLException e) {
            logger.error("Exception generated when trying to create an MobileWeb Driver for Experitest.");
            e.printStackTrace();
        } catch (Exception e) {
            logger.error("Exception generating when trying to create an MobileWeb Driver for Experitest.");
            e.printStackTrace();
        }
    }

    /**
     * Cache for the os.name property, filled on the first getOsName call and shared by all
     * instances.
     */
    private static String OS = null;

    /**
     * Reads os.name once and returns the cached value afterwards. getConfigFile uses it to choose
     * how to load the resource.
     */
    public static String getOsName() {
        if (OS == null) {
            OS = System.getProperty("os.name");
        }
        return OS;
    }

    /**
     * Reads a config file named name from the cfg folder at the classpath root as UTF-8 text. It
     * returns null when reading fails with an IOException.
     */
    public String getConfigFile(String name) {
        InputStream in = null;
        try {
            // On Windows the class loader resolves a root-relative path such as "cfg\name". On
            // other systems Class.getResourceAsStream needs the leading separator, as in
            // "/cfg/name", to resolve from the root and not from this class's package.
            if (getOsName().startsWith("Windows")) {
                in = getClass().getClassLoader().getResourceAsStream("cfg" + File.separator + name);
            } else {
                in = getClass().getResourceAsStream(File.separator + "cfg" + File.separator + name);
            }
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds the proxy extension, read from a path relative to the working directory, through Chrome
     * options stored under "goog:chromeOptions". Any Chrome options already stored under that key
     * are replaced.
     */
    private void setChromeProxyExtension(DesiredCapabilities capabilities) {
        ChromeOptions chromeOptions = new ChromeOptions();

        chromeOptions.addExtensions((new File("src/main/resources/browser_extensions/chrome_proxy.crx")));
        capabilities.setCapability("goog:chromeOptions", chromeOptions);
    }

    /*
     * Helper Methods
     */

    private void setBrowserType(String deviceClass) {
        // Maps deviceClass, in any case, to the shared browser type. Edge and unknown names leave
        // the previous browser type in place.
        if (deviceClass.toLowerCase().equals("internet explorer")) {
            env.setBrowserType(BrowserType.IE);
        } else if (deviceClass.toLowerCase().equals("chrome")) {
            env.setBrowserType(BrowserType.CHROME);
        } else if (deviceClass.toLowerCase().equals("firefox")) {
            env.setBrowserType(BrowserType.FIREFOX);
        } else if (deviceClass.toLowerCase().equals("safari")) {
            env.setBrowserType(BrowserType.SAFARI);
        }
    }

    /**
     * webDriver must be a RemoteWebDriver with an active session, because its session id is read
     * and stored as the Sauce job id.
     */
    private void logSessionID() {
        String sessionId = ((RemoteWebDriver) webDriver).getSessionId().toString();
        logger.debug("Session Id:" + sessionId);
        env.setSauceLabsJobId(sessionId);
    }
}
