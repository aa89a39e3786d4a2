package com.norvavo.auto.pageobjectmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the repeated {@link Locate} annotations of one field.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Locates {
    /**
     * Filled only when a field carries two or more Locate annotations; a single one is stored on
     * the field directly.
     */
    Locate[] value();
}
