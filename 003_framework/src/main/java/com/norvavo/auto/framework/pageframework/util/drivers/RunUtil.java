package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.sql.Timestamp;
import java.util.Date;

/**
 *  RunUtil tracks run information.
 *  
 *  The shared instance is available via getInstance.
 *
 */

public class RunUtil {
    
    /** shared instance */
    private static RunUtil instance = new RunUtil();
    
    /** handles all of our env level operations */
    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    
    /** LogController Instance */
	private static LogController logger = new LogController(RunUtil.class);
    
    /** The id of this run.  */ 
    public String runId = "NOTSET";
    
    /** sql formatted run date */
    private Object sqlRunDate;
    
    /** when run id is aggregated */
    private boolean aggregatedRunId = false;
    
    /** run date formatted as string. use this by default */
    private String runDate = null;
    
    /** build ID */
    private String buildId = null;
    
    /** Holds the current test name. */
    private String currentTestName = "";
    
    /** Holds the current count of images taken, for ATOM display */
    private int imageCounter = 0;
    
    /**
     * 
     * Returns the shared instance of RunUtil. Example of how to use in tests:
     * RunUtil runUtil = RunUtil.getInstance();
     * 
     * @return instance - Shared instance of RunUtil.
     */
    public static RunUtil getInstance() {
        return instance;
    }
    
    /**
     * returns the run ID for this suite
     */
    public String getRunId() {
        // The run id is built lazily on first use and then kept. Example: product "P", job "J",
        // build "7" and date 1498418335402 give P^^J^^7^^1498418335402.
        if (runId.equals("NOTSET"))
            setRunId();
        return runId;
    }
    
    
    
    /**
     * Get the buildId from the environment so that we can append it to the runId we use to tag a single 
     * run.
     */
    public String getBuildId() {
    	buildId = env.getBuildId();
        return buildId;
    }
    
    
    /**
     * 
     * This sets the current runId (comprised of product id, CI job name, build id, run date and, if set,
     * the customer build number). Developer is free to use RunUtil.getRunId() in each test to get the runId.
     */
    public void setRunId () {
        
        //If system.property runId exists, use it. Otherwise, create a default.
        if (System.getProperty("runId") != null) {
            // The runId system property replaces the generated id as it is, with no date or build
            // parts added.
            runId = System.getProperty("runId");
        } else {
        	
        	String productId = getProductId();
            
            //Determine the date component of our runId. Pass in runDateStamp as system property.
            if (System.getProperty("runDateStamp") != null && !System.getProperty("runDateStamp").equals("NONE")) {
                // A supplied stamp lets several runs share one date part, and spaces become
                // underscores so the id stays one token. The value NONE counts as not supplied.
                runDate = System.getProperty("runDateStamp");
                aggregatedRunId = true;
                runDate = runDate.replace(" ", "_");
            } else if (runDate == null) {
                // An earlier runDate is kept, so calling this again keeps the same date part.
                runDate = String.valueOf(System.currentTimeMillis());
            }
            
            //Here we create an expanded format for SQL DateTime
            Date date = new Date();
            sqlRunDate = new Timestamp(date.getTime());
                      
            // Fields are joined by "^^", so none of the parts should contain that sequence.
            runId = productId + "^^" + env.getCIJobName() + "^^" + getBuildId() + "^^" + runDate;
            
            //Add the customer build number if it has been specified and therefore doesn't resolve to an empty string.
            if (env.getCustomerBuildNumber().length() > 0) {
            	runId = runId + "^^" + env.getCustomerBuildNumber();
            }
            
        }
        
    	logger.info("Run Id is set to - " + runId);
        
    }
    
    /**
     * Return the run date. A new one is generated if none is set or the run id is aggregated.
     * @return runDate - e.g. 1498418335402
     */
    public String getRunDate() {
    	
    	// For an aggregated run this returns a new timestamp on every call, replacing the stamp
    	// used when the id was built.
    	if (runDate == null || aggregatedRunId) {
            runDate = String.valueOf(System.currentTimeMillis());
        }
    	
    	return runDate;
    }
    
    /**
     * Return an individual TEST Case run date.
     * @return runDate - e.g. 1498418335402
     */
    public String getTestCaseRunDate() {
    	return String.valueOf(System.currentTimeMillis());
    }
    
    /**
     * a sql ready (cast to string) sql run date
     */
    public Object getSQLRunDate() {
        return sqlRunDate;
    }
    
    /**
     * 
     * Return the product ID tied to whatever test is currently running.
     * This applies both to mobile and web tests, so long as they use the correct product ID.
     * 
     */
    public String getProductId() {
		
    	String productId = "";
    	
		// iOS is checked before Android, so if both flags are set the iOS id is used; web is the
		// fallback.
		if (env.getIsMobileIOS()) {					
			productId = env.getProductIOSId();
        } else if (env.getIsMobileAndroid()) {
        	productId = env.getProductAndroidId();
        } else {
        	productId = env.getProductWebId();
        }
        
		return productId;
    }
    
    /** 
     * Resets the image counter for ATOM logging.
     * 
     * */
    public void resetImageCounter() {
    	imageCounter = 0;
    	logger.debug("Reset Image Counter for ATOM logging.");
    }
    
    /**
     * Return the next image count for ATOM logging
     *  
     * */ 
    public int getNextImageCount() {
    	// Counting starts at 1 after a reset; the counter is not synchronized.
    	imageCounter++;
    	return imageCounter;
    }
    
    /**
     * Return the current test name that is running.
     */
    public String getCurrentTestName() {
    	return currentTestName;
    }
    
    
    /**
     * Set the Current Test Name
     */
    public void setCurrentTestName(String name) {
    	currentTestName = name;
    }
    
}
