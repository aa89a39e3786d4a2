/*
 * Names 22 driver providers and splits them into an Appium set of 14 and a WebDriver set of 8,
 * with every constant in exactly one set; DriverWrapper checks membership to choose which driver
 * and helpers it builds.
 */
package com.norvavo.auto.framework.pageframework.util.drivers;

import java.util.EnumSet;

/**
 * 	Driver Provider Names, grouped into Appium and WebDriver sets. 
 *
 */
public enum DriverProvider {
	

	TEST_OBJECT_NATIVE, 	
	TEST_DROID_CLIENT_SIDE, 
	TEST_DROID_SERVER_SIDE, 
	DC_SERVER_SIDE, 
	AWS_DF, 	
	BROWSER_STACK,
	BROWSER_STACK_MW,
	BROWSER_STACK_NATIVE,
	SAUCE_LABS,
	SAUCE_LABS_MW,
	SAUCE_LABS_NATIVE,
	PERFECTO,
	EXPERITEST_NATIVE,
	EXPERITEST_MW,
	OTHER_SERVER_SIDE,
	OTHER_CLIENT_SIDE,
	LOCAL_WEB,
	LOCAL_IOS_MW,     
	LOCAL_ANDROID_MW,
	LOCAL_IOS_NATIVE,
	LOCAL_ANDROID_NATIVE,
	TEST_OBJECT_MW;
	
	/**
	 * Returns a fresh EnumSet on each call; a new constant left out of both sets gets no driver
	 * from DriverWrapper.
	 */
	public static EnumSet<DriverProvider> getAppiumSet() {		
		return EnumSet.of(
				TEST_DROID_CLIENT_SIDE, 
				TEST_DROID_SERVER_SIDE, 
				DC_SERVER_SIDE, 
				AWS_DF, 	
				PERFECTO,
				EXPERITEST_NATIVE,
				EXPERITEST_MW,
				OTHER_CLIENT_SIDE,
				OTHER_SERVER_SIDE,
				LOCAL_ANDROID_NATIVE,
				LOCAL_IOS_NATIVE,
				SAUCE_LABS_NATIVE,
				TEST_OBJECT_NATIVE,
				BROWSER_STACK_NATIVE);
	}
	
	public static EnumSet<DriverProvider> getWebDriverSet() {		
		return EnumSet.of(
				BROWSER_STACK, 
				SAUCE_LABS,
				LOCAL_WEB,
				BROWSER_STACK_MW,				
				SAUCE_LABS_MW,
				LOCAL_IOS_MW,
				LOCAL_ANDROID_MW,
				TEST_OBJECT_MW);
	}

}
