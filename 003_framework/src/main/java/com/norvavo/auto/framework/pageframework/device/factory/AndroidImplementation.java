package com.norvavo.auto.framework.pageframework.device.factory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The presence of this annotation on an abstract device class identifies its Android implementation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AndroidImplementation {
    /**
     * The class held here is the concrete Android type; the annotation is kept at runtime so it
     * can be read by reflection when a device class is chosen.
     */
    Class value();
}
