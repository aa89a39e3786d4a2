/*
 * Lists device types as plain constants with no fields or methods; every name joins a prefix with
 * a web, mobile-web or native suffix.
 */
package com.norvavo.auto.framework.pageframework.util.drivers;

/**
 * 	All the Possible Device Types. 
 *
 */
public enum DeviceType {
	
	BROWSER_STACK_MOBILE_WEB, BROWSER_STACK_WEB, BROWSER_STACK_NATIVE, LOCALWEB, LOCALMOBILEWEB, LOCALNATIVE, SAUCEWEB, SAUCEMOBILEWEB,
	SAUCENATIVE, DCNATIVE, DCMOBILEWEB, TDNATIVE, TDMOBILEWEB, TESTOBJECTNATIVE, TESTOBJECTMOBILEWEB, EXPERITESTNATIVE, EXPERITESTMOBILEWEB

}
