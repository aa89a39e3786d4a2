package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.util.ArrayList;

/**
 * Related to support of all concurrent driver wrapper instances.
 */
public class DriverWrapperManager {

	/** array list of driver wrappers */
    private static ArrayList<DriverWrapper> driverWrappers = new ArrayList<DriverWrapper>();
        
    /** driverManager instance */
    private static DriverWrapperManager instance = new DriverWrapperManager();
    
    /** logger instance */
    private static LogController logger = new LogController(DriverWrapperManager.class);
    
    /** private default constructor */
    private DriverWrapperManager() {}
    
    /** returns the instance of the manager */
	public static DriverWrapperManager getInstance() {
		return instance;
	}
     
    public void deregisterDriver(DriverWrapper driverWrapper) {
    	// Removes by equality; nothing happens if the wrapper was never registered. Removing index
    	// 0 makes the next wrapper primary.
    	driverWrappers.remove(driverWrapper);
    }
    
    public void registerDriverWrapper(DriverWrapper driverWrapper) {
    	driverWrappers.add(driverWrapper);
    }
    
    public DriverWrapper getPrimaryDriverWrapper() {
    	// Throws IndexOutOfBoundsException when no wrapper has been registered.
    	return driverWrappers.get(0);
    }

    /**
     * Returns the live static list, not a copy, so changes made by callers affect every lookup.
     */
    public ArrayList getDriverWrappers () {
    	return driverWrappers;
    }
    
	public DriverWrapper getDriverWrapperByIndex(int index) {
    	return driverWrappers.get(index);
    }

}
