package com.norvavo.auto.framework.pageframework.util.drivers;

/**
 *	All the Desktop Web Browsers Supported in the framework. 
 *
 */
public enum BrowserType { CHROME, FIREFOX, IE, SAFARI }
