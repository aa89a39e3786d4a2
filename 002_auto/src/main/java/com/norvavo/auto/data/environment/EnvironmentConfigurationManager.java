package com.norvavo.auto.data.environment;

import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.exceptions.MissingPropertyException;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.driverManager.RunUtil;
import com.google.common.collect.Maps;
import com.google.common.primitives.Longs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * The EnvironmentConfigurationManager loads all properties from all property files in the folder
 * props/ and determines the run type from the -Dexecution=TESTMODE_NAME system property.
 * It loads the properties from those files as well as the current OS environment variables
 * and system properties and injects them into the local properties singleton.
 */
public class EnvironmentConfigurationManager {

    private static Logger logger = LogManager.getLogger(EnvironmentConfigurationManager.class);
    private static Properties properties = new Properties();
    private static EnvironmentConfigurationManager instance;
    // Run type taken from the "execution" system property, SERVERSIDE by default
    private static RunType runType = loadRunType();
    private static int connectionRetryCount = 3;
    private static int connectionRetryIntervalSeconds = 30;
    private static AutoApi autoApi = AutoApiClient.getClient();
    private RunUtil runUtil = RunUtil.getInstance();

    private EnvironmentConfigurationManager() {
        loadProperties();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                if (RunType.CLIENTSIDE == EnvironmentConfigurationManager.runType) {
                    // tryParse returns null for a run id that is not a number, which skips the
                    // cancel call instead of throwing.
                    Long testRunId = Longs.tryParse(runUtil.getRunId());
                    if (testRunId != null) {
                        autoApi.cancelTestRun(Long.parseLong(runUtil.getRunId()),
                                "JVM exit hook called").execute();
                    }
                }
            } catch (Throwable e) {
                // Exceptions are only logged at debug level so JVM shutdown is not disturbed by a
                // failed cancel.
                logger.debug("JVM exit handler threw exception (this may be normal)", e);
            }
        }));
        if ("true".equals(System.getProperty("headlessChrome"))) {
            DriverManager.setHeadless();
        }
        // Called for its check only: an out-of-range or non-numeric testRetryCount fails
        // construction.
        getTestRetryCount();
    }

    /**
     * Synchronized so concurrent first calls build a single instance and register one shutdown
     * hook.
     */
    public synchronized static EnvironmentConfigurationManager getInstance() {
        if (instance == null) {
            instance = new EnvironmentConfigurationManager();
        }
        return instance;
    }

    /************************************ RunType support  ************************************/

    private static RunType loadRunType(){
        if(System.getProperty("execution") == null){
            EnvironmentConfigurationManager.runType = RunType.SERVERSIDE;
        } else{
            // The value is upper-cased before lookup, so "local" works; an unknown name throws
            // IllegalArgumentException.
            EnvironmentConfigurationManager.runType = RunType.valueOf(System.getProperty("execution").toUpperCase());
        }
        logger.debug("Setting runType to [" + EnvironmentConfigurationManager.runType.toString() + "].");

        return EnvironmentConfigurationManager.runType;
    }

    public void overrideRunType(RunType type){
        // Also updates the system property so code reading "execution" directly agrees with the
        // new run type.
        System.setProperty("execution", type.toString());
        EnvironmentConfigurationManager.runType = type;
        logger.info("Override for Testing - Set RunType to " + EnvironmentConfigurationManager.runType.toString());
    }

    public void overrideProperty(String key, String value) {
        EnvironmentConfigurationManager.properties.setProperty(key, value);
    }

    public static RunType getRunType(){
        return EnvironmentConfigurationManager.runType;
    }

    /************************************ Properties support  ************************************/

    private static void loadProperties() {
        //Load properties from all files found within the props/ folder
        for(File file : getResourceFolderFiles("props/")){
            // Files are loaded in listFiles() order, so when two files share a key the one loaded
            // later wins.
            if(file.getName().endsWith(".properties")){
                try(FileInputStream fis = new FileInputStream(file)){
                    properties.load(fis);
                } catch(IOException ioe){
                    logger.error("Error occurring loading properties from " + file.getName(), ioe);
                }
            }
        }

        //Environment variables override anything loaded from the files
        Map<String, String> env = System.getenv();
        // Environment variables are copied after the files, so they replace file values with the
        // same key.
        for (String envName : env.keySet()) {
            properties.setProperty(envName, env.get(envName));
        }

        //System properties override everything loaded above
        Properties props = System.getProperties();
        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // System properties come last and so take precedence over both files and environment.
            properties.setProperty(key, props.getProperty(key));
        }

        logger.debug("Loaded all properties from props/ and System environment.  There are " + properties.size() + " properties loaded and available.");
        // Must run after all sources are loaded; validation then sees the final merged values.
        setDefaultConnectionRetry();
        setDefaultConnectionRetryInterval();
        validateNeededProperties();
    }

    /**
     * Validates the loaded properties to ensure that all essential ones for the current run type are populated.
     *
     * Fails with a MissingPropertyException before any driver is created if a needed property is missing.
     */
    public static void validateNeededProperties() throws MissingPropertyException {
        List<String> autoApiRequiredParams = Arrays.asList("autoApiUrl", "apiKey");
        List<String> serversideRequired = Arrays.asList("productId");
        List<String> localRequired = Arrays.asList("driverConfig");
        List<String> testrailsOptions = Arrays.asList("testRailReportingEnabled", "testRailProjectId", "testRailSuiteId", "addAllTestsToPlan");
        List<String> driverGroupOptions = Arrays.asList("driverGroup", "driverMode");
        String driverIdOption = "driverId";

        RunType testingMode = EnvironmentConfigurationManager.getRunType();
        switch (testingMode){
            case SERVERSIDE:
                // verify driver id or driver group and driver mode
                String driverGroupMode = properties.getProperty(driverGroupOptions.get(0));
                String driverIdMode = properties.getProperty(driverIdOption);
                // When driverGroup is present, driverMode is required too and driverId is not
                // checked.
                if(driverGroupMode!=null) {
                    driverGroupOptions.stream().forEach(p -> checkRequiredProp(p));
                } else if (driverIdMode != null) {
                    checkRequiredProp(driverIdOption);
                } else {
                    throw new MissingPropertyException("driverGroup and driverId are missing, at least one must " +
                            "be present.");
                }
                // verify autoapi props and server side props
                autoApiRequiredParams.stream().forEach(p -> checkRequiredProp(p));
                serversideRequired.stream().forEach(p -> checkRequiredProp(p));
                break;
            case CLIENTSIDE:
                autoApiRequiredParams.stream().forEach(p -> checkRequiredProp(p));
                break;
            case LOCAL:
                String mvnCmdLineArgs = properties.getProperty("MAVEN_CMD_LINE_ARGS");
                // Only require the LOCAL mode props when execution is passed on the Maven command line.
                if( mvnCmdLineArgs != null && mvnCmdLineArgs.contains("execution")) {
                    localRequired.stream().forEach(p -> checkRequiredProp(p));
                }
                break;
            default:
                throw new RuntimeException(" RunType enum value invalid");
        }

        checkTestrailsProps(testrailsOptions);
    }

    private static void checkRequiredProp(String propertyKey){
        // An empty string counts as missing, same as an absent key.
        if(properties.getProperty(propertyKey) == null || properties.getProperty(propertyKey).length() == 0) {
            throw new MissingPropertyException(propertyKey);
        }
    }

    private static void checkTestrailsProps(List<String> params){
        // verify testrail values if enabled=true
        Boolean testrailsEnabledValue = Boolean.valueOf(properties.getProperty(params.get(0)));
        if(testrailsEnabledValue.equals(true)) {
            params.stream().forEach(p -> checkRequiredProp(p));
        }
    }

    private static File[] getResourceFolderFiles(String folder) {
        File[] fileList = null;
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            URL url = loader.getResource(folder);
            // getResource returns null if props/ is absent, which makes this throw
            // NullPointerException; listFiles returns null when the path is not a directory.
            fileList = Paths.get(url.toURI()).toFile().listFiles();
        }
        catch(URISyntaxException e) {
            throw new RuntimeException("URISyntaxException exception occurred while loading properties.");
        }
        return fileList;
    }

    public void propsDump(){
        Enumeration<?> e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = properties.getProperty(key);
            logger.info("Set property [" + key + "] with [" + value + "].");
        }
    }

    public int loadedPropertyCount(){
        return properties.size();
    }

    public String getProp(String key){
        return properties.getProperty(key);
    }

    public DesiredCapabilities getCapsFromRunTimeArg(){
        DesiredCapabilities caps = null;
        try {
            if(properties.getProperty("desiredCaps")!=null) {
                caps = new DesiredCapabilities();
                String rawCaps = properties.getProperty("desiredCaps");
                // Format is key:value&key2:value2; each value is stored as a String. Example
                // "platformName:iOS&deviceName:X" sets two capabilities.
                String[] pairs = rawCaps.split("&");
                for (String pair : pairs) {
                    // Split at the first colon only, so a value that itself contains ':' is kept whole.
                    String[] parsed = pair.split(":", 2);
                    caps.setCapability(parsed[0], parsed[1]);
                    logger.info("Overriding cap ["+parsed[0]+"] with value ["+parsed[1]+"]");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.error("Exception occurred during reading in desiredCaps, please ensure they are in the following " +
                    "format [key:value&key2:value2].", e);
        }

        // Null when desiredCaps is not set.
        return caps;
    }

    /**
     * Returns connectionRetryCount.
     * This value is set to 3 by default, and is overridden when -DconnectionRetryCount=X is passed.
     * @return int connectionRetryCount value
     */
    public int getConnectionRetryCount(){
        return EnvironmentConfigurationManager.connectionRetryCount;
    }

    /**
     * By default, the connection retry count is 3, and local is always 1.
     * The default will be overridden if connectionRetryCount is passed in at runtime.
     */
    private static void setDefaultConnectionRetry(){

        String retryCount = System.getProperty("connectionRetryCount");
        if(retryCount != null){
            int retryInt;
            try{
                retryInt = Integer.parseInt(retryCount);
            } catch(NumberFormatException nfe){
                logger.error("Invalid connectionRetryCount parameter.  Setting to 1.");
                // A non-numeric value falls back to 1, not to the default 3.
                retryInt = 1;
            }
            EnvironmentConfigurationManager.connectionRetryCount = retryInt;
        }

        // LOCAL always forces a single attempt, overriding any value passed at runtime.
        if(EnvironmentConfigurationManager.runType == RunType.LOCAL){
            EnvironmentConfigurationManager.connectionRetryCount = 1;
        }
    }

    /**
     * Returns connectionRetryIntervalSeconds.
     * This value is set to 30 by default.
     * @return int connectionRetryIntervalSeconds value
     */
    public int getConnectionRetryIntervalSeconds(){
        return EnvironmentConfigurationManager.connectionRetryIntervalSeconds;
    }

    /**
     * By default, the connection retry interval is 30 seconds.
     * This sets it from connectionRetryInterval if it is passed in at runtime.
     */
    private static void setDefaultConnectionRetryInterval(){

        String retryCountInterval = System.getProperty("connectionRetryInterval");
        if(retryCountInterval != null){
            int retryInt;
            try{
                retryInt = Integer.parseInt(retryCountInterval);
            } catch(NumberFormatException nfe){
                logger.error("Invalid connectionRetryInterval parameter.  Setting to 30.");
                retryInt = 30;
            }
            EnvironmentConfigurationManager.connectionRetryIntervalSeconds = retryInt;
        }
    }

    /**
     * Returns all loaded properties as a map.
     * @return properties
     */
    public Map<String, String> getAllProperties(){
        // Returns a separate map, so changes to it do not reach the loaded properties.
        return Maps.fromProperties(EnvironmentConfigurationManager.properties);
    }

    /**
     * This method is used to determine the number of times to retry each test.
     * @return testRetryCount
     * @throws RuntimeException if not a number or a number outside 0 to 3
     */
    public Integer getTestRetryCount(){
        String retryCountString;
        Integer retryCount;

        if(System.getProperty("testRetryCount")==null){
            retryCountString = "0";
        } else {
            retryCountString = System.getProperty("testRetryCount");
        }
        try{
            retryCount = Integer.parseInt(retryCountString);
            // Range 0 to 3 inclusive; for example "4" or "-1" throws, "2" returns 2.
            if(retryCount > 3 || retryCount < 0) throw new RuntimeException("Parameter testRetryCount must be a number between 0 and 3, inclusive. TestRetryCount was " + retryCountString);
            return retryCount;
        } catch (NumberFormatException ex) {
            throw new RuntimeException("Parameter testRetryCount must be a number between 0 and 3, inclusive. TestRetryCount was " + retryCountString);
        }
    }
}
