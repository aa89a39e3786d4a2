package com.norvavo.auto.framework.pageframework.device.factory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The presence of this annotation on an abstract device class identifies its Android Phone implementation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AndroidPhoneImplementation {
    /**
     * The class held here is the Android phone type; it is read by reflection at runtime, so the
     * retention must stay RUNTIME.
     */
    Class value();
}
