package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.util.Iterator;

import org.json.simple.JSONObject;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Utility Class for when we do miscellaneous tasks related to our Driver Wrappers.
 * Convenience methods can be included here.
 */
public class DriverWrapperUtil {
	
	/** instance of driver wrapper util */
	 private static DriverWrapperUtil instance = new DriverWrapperUtil();
     
	 /** logger instance */
	private LogController logger = new LogController(DriverWrapperUtil.class);
    
	/** holds sauce hub url */
	public static final String SAUCE_HUB = "http://%s:%s@ondemand.saucelabs.com:80/wd/hub";
	
	/** holds browser stack hub url */
	public static final String BS_HUB = "http://%s:%s@hub.browserstack.com/wd/hub";
	
	/** holds device cloud hub url - us */
	public static final String DC_HUB_US = "http://mv.cluster.testdroid.com:8085";
	
	/** holds device cloud hub region url - europe */
	public static final String DC_HUB_EU = "http://appium.testdroid.com:8083";
	
	/** holds test droid hub url */
	public static final String TD_HUB = "http://appium.testdroid.com";

	/**
	 * The hubs that contain %s expect a user name and then a key, filled in with String.format.
	 */
	public static final String TEST_OBJECT_HUB = "http://appium.testobject.com/wd/hub";
	
	    
    /** OS Name reference  */
    public static String os = "unset";
    
    /** OS Version reference */
    public static String osVersion = "unset";
    
    /** manufacturer reference */
    public static String manufacturer = "unset";
    
	/** returns the instance of the wrapper util */
    public static DriverWrapperUtil getInstance() {
		return instance;
	}
	
    /**
     * 
     * Reads the browser's user agent from the given Web Driver and logs it as an info message.
     * 
     * @param driver - Web Driver to read the user agent from
     */
    public void logUserAgentString(WebDriver driver) {
    	// Needs a driver that implements JavascriptExecutor, or the cast throws
    	// ClassCastException.
    	String current = (String) ((JavascriptExecutor) driver).executeScript("return navigator.userAgent;");
    	logger.info("Web Driver is initialized with user agent [" + current + "]");
    };
    
    
    /**
     * 
     * Since each test run may run with different Desired Capabilities for the WebDriver, depending on the use case,
     * this method takes the desired capabilities from the config and adds them to the given capabilities.
     * The strings "true" and "false" are set as booleans.
     * 
     * @param capsFromConfig - Source of custom, optional capabilities to be applied as per user request.
     */
    public DesiredCapabilities setCapsFromConfig (DesiredCapabilities capabilities, JSONObject capsFromConfig) {
    	
    	// The capabilities object passed in is changed in place and also returned, so calls can be
    	// chained.
    	for (Iterator capsIterator = capsFromConfig.keySet().iterator(); capsIterator.hasNext();) {
    		String propertyName = (String) capsIterator.next() ;
    		Object propertyValue = capsFromConfig.get(propertyName);
    		
    		//Filter by type...
    		logger.debug(String.format("Setting desired capability %s with value %s", propertyName, propertyValue));
    		
    		// Only the exact strings "true" and "false" become booleans; any other value, such as
    		// numbers or nested JSON, is passed on unchanged. A null value throws
    		// NullPointerException.
    		if (propertyValue.equals("true")) {
    			capabilities.setCapability(propertyName, true);
    		} else if (propertyValue.equals("false")) {
    			capabilities.setCapability(propertyName, false);
    		} else {
    			capabilities.setCapability(propertyName, propertyValue);
    		}
    		
    	}
    	
    	return capabilities;
    }
    
    /**
     * 
     * In similar fashion to setCapsFromConfig, this method seeks to set profile preferences as well. You may define
     * whatever custom profile preferences required.
     * 
     * @param preferences - Source of profile preferences to be applied as per user request.
     */
    public FirefoxProfile setProfileFromConfig (FirefoxProfile profile, JSONObject preferences) {
    	// Every preference value must be a String, or the cast throws ClassCastException, so
    	// numeric JSON values are not accepted here.
    	for (Iterator capsIterator = preferences.keySet().iterator(); capsIterator.hasNext();) {
    		String propertyName = (String) capsIterator.next() ;
    		String propertyValue = (String) preferences.get(propertyName);

    		//Filter by type...
    		logger.debug(String.format("Setting profile capability %s with value %s", propertyName, propertyValue));
    		// "true" and "false" become boolean preferences; any other string is set as a string
    		// preference.
    		if (propertyValue.equals("true")) {
    			profile.setPreference(propertyName, true);
    		} else if (propertyValue.equals("false")) {
    			profile.setPreference(propertyName, false);
    		} else {
    			profile.setPreference(propertyName, propertyValue);
    		}

    	}
    	
    	return profile;
    }
    
    
    /** returns the stored OS val */
    public String getOs() {
    	return os;
    }
    
    /** returns the stored OS Version */
    public String getOsVersion() {
    	return osVersion;
    }
    
    
    /** returns the stored manufacturer val */
    public String getManufacturer() {
    	return manufacturer;
    }
    
    /** set the OS val */
    public void setOs(String val) {
    	// These fields are static, so setting a value here changes it for every user of the class.
    	os = val;
    }
    
    /** set the OS version */
    public void setOsVersion(String val) {
    	osVersion = val; 
    }
    
    /** set manufacturer val */
    public void setManufacturer(String val) {
    	manufacturer = val;
    }
}
