package com.norvavo.auto.framework.pageframework.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation will be used to store available selectors for multiple platforms.
 * 
 * example:
 * 
 *     @WebElementLocator (webDesktop = ".box-link")
 *     public Link getBoxLink() { ... }
 *     
 * Individual web* tags will be used to override the default web locator value for specific platforms
 */

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WebElementLocator {
	
    /**
     * Fallback used when no platform-specific value is set.
     */
    String web() default "";
	
	String webDesktop() default "";
	
	String webMobile() default "";
	
	String webPhone() default "";
	
	String webTablet() default "";

	String webSmallTablet() default "";
	
	String webiOSPhone() default "";
	
	String webiOSTablet() default ""; 
	
	String webiOSSmallTablet() default ""; 
	
	String webAndroidPhone() default ""; 
	
	String webAndroidTablet() default "";
	
	String webAndroidSmallTablet() default "";
}
