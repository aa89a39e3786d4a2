package com.norvavo.auto.framework.pageframework.device.factory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The presence of this annotation on an abstract device class identifies its iOS implementation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IosImplementation {
    /**
     * The class held here is the iOS type, read by reflection at runtime; the annotation applies
     * only to types.
     */
    Class value();
}
