package com.norvavo.auto.pageobjectmodel.configurations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the page class PageObjectFactory builds when the factory key is MOBILEANDROIDSMALLTABLET or falls back to it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MobileAndroidSmallTablet {
    /**
     * In Platform, MOBILEANDROIDSMALLTABLET falls back to MOBILEANDROID; the class is read by
     * reflection at run time.
     */
    Class value();
}
