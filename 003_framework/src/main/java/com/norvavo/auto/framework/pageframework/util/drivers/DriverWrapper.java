package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.DeviceControl;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;
import com.norvavo.auto.framework.pageframework.util.queryhelpers.DeviceElementQueryHelper;
import com.norvavo.auto.framework.pageframework.util.queryhelpers.QueryHelper;
import com.norvavo.auto.framework.pageframework.util.queryhelpers.WebElementQueryHelper;
import com.norvavo.auto.framework.pageframework.util.screenshots.MobileScreenshotManager;
import com.norvavo.auto.framework.pageframework.util.screenshots.ScreenshotManager;
import com.norvavo.auto.framework.pageframework.util.screenshots.WebScreenshotManager;
import com.norvavo.auto.framework.pageframework.util.synchronization.MobileNativeSyncHelper;
import com.norvavo.auto.framework.pageframework.util.synchronization.SyncHelper;
import com.norvavo.auto.framework.pageframework.util.synchronization.WebSyncHelper;

import io.appium.java_client.AppiumDriver;

import org.openqa.selenium.WebDriver;

/**
 * 	Primary Driver Wrapper Class. 
 * 
 * This class houses the effective driver implementation.
 *
 */
public class DriverWrapper {
	
	/** Logger Controller Instance */
	private static LogController logger = new LogController(DriverWrapper.class);

	/** Web Driver Instance that tracks our web automation when we're doing regular requests. */
	private WebDriver webDriver = null;
	
	/** Appium Driver Instance that tracks our native / mobile automation. */
	private AppiumDriver<?> appiumDriver = null;
		
	/** Run Util Instance */
	private RunUtil runUtil = RunUtil.getInstance();
	
	/** Driver Connection Manager that is shared by all DriverWrapper instances. */
	private static DriverConnectionManager driverConnectionManager = new DriverConnectionManager();
	
	/** Query Helper abstraction that houses all of our element query requests. Web or Mobile. */
	private QueryHelper queryHelper = null;
	
	/** Sync Helper abstraction that houses all of our webdriver wait requests. Web or Mobile. */
	private SyncHelper syncHelper = null;
	
	/** Screenshot manager that manages screenshots of various types. */
	private ScreenshotManager screenshotManager = null;

	/** Type of driver specified at initialization for this DriverWrapper */
	private DriverProvider provider = null;
	
	/** Helper class for any additional Device operations such as movement/position/touch requests on a particular device. */
	private DeviceControl deviceControl = null;
	
	/** Driver Wrapper Util */
	private DriverWrapperUtil wrapperUtil = DriverWrapperUtil.getInstance();
	
	/**
	 * 
	 * Driver Wrapper Constructor. Creates the driver and its helpers and registers this wrapper.
	 * 
	 * @param driver
	 * @param driverType
	 */
	public DriverWrapper (Driver driver, DriverProvider driverType) {
		
		//Persist this for later checks.
		provider = driverType;
		
		//Initialize the right driver if we need to. Seperate Web and Mobile Instances.
		if (DriverProvider.getAppiumSet().contains(driverType)) {
			
			//Call the Driver Manager
			appiumDriver = driverConnectionManager.getAppiumDriver(driver, driverType);
			
			//Import the same driver instance to all the helper classes that need it.
			queryHelper = new DeviceElementQueryHelper(appiumDriver);
			// The helpers share the one Appium driver that was just created, so all of them act on
			// the same session.
			syncHelper = new MobileNativeSyncHelper(appiumDriver);
			screenshotManager = new MobileScreenshotManager(appiumDriver);
			// Only the native branch builds a DeviceControl, so getDeviceControl returns null for
			// web providers.
			deviceControl = new DeviceControl(this);
			
		} else if (DriverProvider.getWebDriverSet().contains(driverType)) {
			
			//Call the Driver Manager
			webDriver = driverConnectionManager.getWebDriver(driver, driverType);
			
			//Import the same driver instance to all the helper classes that need it.
			queryHelper = new WebElementQueryHelper(webDriver);
			// The web branch sets no DeviceControl; the helpers share the new WebDriver.
			syncHelper = new WebSyncHelper(webDriver);
			screenshotManager = new WebScreenshotManager(webDriver);
		
		}
		
		//Register this DriverWrapper Instance
		DriverWrapperManager driverManager = DriverWrapperManager.getInstance();
		// Registering happens even when the provider is in neither set, and then every helper
		// stays null. The first wrapper registered becomes the primary one.
		driverManager.registerDriverWrapper(this);
	}
	
	
	/**
	 * 
	 * Return the Driver Instance.
	 */
	public Object getDriver() {
		// Each wrapper keeps its own driver, so this returns the driver this wrapper created.
		if (DriverProvider.getAppiumSet().contains(provider)) {
			return appiumDriver;
		} else if (DriverProvider.getWebDriverSet().contains(provider)) {
			return webDriver;
		} else {
			// Reached only for a provider that is in neither set.
			return null;
		}
	}
	
	/**
	 * 
	 * Return the Query Helper Instance.
	 */
	public QueryHelper getQueryHelper() {
		return this.queryHelper;
	}
	
	/**
	 * 
	 * Return the Sync Helper Instance.
	 */
	public SyncHelper getSyncHelper() {
		return this.syncHelper;
	}
	
	/**
	 * 
	 * Return the Screenshot Manager Instance.
	 */
	public ScreenshotManager getSnapshotManager() {
		return this.screenshotManager;
	}
	
	public DeviceControl getDeviceControl() {
		return deviceControl;
	}
	
    
    
    
}
