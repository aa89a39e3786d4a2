/*
 * Declares per-platform locator strings for a page-object method. They are kept at runtime so
 * DeviceElementLocatorFactory can read them reflectively.
 */
package com.norvavo.auto.framework.pageframework.device;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MobileElementLocator annotation identifies a method as a mobile device
 * element locator.
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MobileElementLocator {

    // Each element is looked up by the name a config key supplies, so renaming one breaks that
    // key. An empty value means no locator, and lookup falls back to the parent key.
    String iOS() default "";

    String iOSPhone() default "";

    String iOSTablet() default "";

    String iOSSmallTablet() default "";

    String android() default "";

    String androidPhone() default "";

    String androidTablet() default "";

    String androidSmallTablet() default "";

    String hybrid() default "";

    String hybridPhone() default "";

    String hybridTablet() default "";

    String hybridSmallTablet() default "";

}
