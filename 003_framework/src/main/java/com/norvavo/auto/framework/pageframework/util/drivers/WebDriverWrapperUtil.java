package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.File;

import org.json.simple.JSONObject;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;

public class WebDriverWrapperUtil {
    private LogController logger = new LogController(WebDriverWrapperUtil.class);

    /**
     * The two %s slots are filled in order by String.format, first the user name and then the
     * access key, which go into the URL's user-info part.
     */
    public static final String SAUCE_HUB = "http://%s:%s@ondemand.saucelabs.com:80/wd/hub";
    public static final String BS_HUB = "http://%s:%s@hub.browserstack.com/wd/hub";

    /**
     * @param name of config file
     * @return the file object of the configuration resource
     */
    public File getConfigFile(String name) {
        ClassLoader classLoader = this.getClass().getClassLoader();
        // The name resolves from the classpath root. A missing resource makes getResource return
        // null, so this line throws NullPointerException.
        return new File(classLoader.getResource(name).getFile());
    }

    /**
     * Helper method to log the user agent of the driver's browser
     * @param driver the current driver in use
     */
    public void logUserAgentString(WebDriver driver) {
        // The driver must implement JavascriptExecutor or this cast throws ClassCastException. The
        // message says Safari whatever browser the driver runs.
        String useragent = (String) ((JavascriptExecutor) driver).executeScript("return navigator.userAgent;");
        logger.info("Safari Driver is initialized with user agent [" + useragent + "]");
    }

    /**
     *
     * @param caps initial capability setup
     * @param sourceCaps caps read in from the config json
     * @return the given capabilities with every config entry set
     */
    public DesiredCapabilities setCapsFromConfig(DesiredCapabilities caps, JSONObject sourceCaps) {
        // The given caps object is changed in place and also returned. An empty config leaves it
        // as it was.
        for (Object capObj : sourceCaps.keySet()) {
            String capKey = (String) capObj;
            // Every config value must be a JSON string. A number, boolean or nested object throws
            // ClassCastException here.
            String capVal = (String) sourceCaps.get(capKey);
            logger.debug(String.format("Setting desired capability %s with value %s", capKey, capVal));
            caps.setCapability(capKey, capVal);
        }
        return caps;
    }
}
