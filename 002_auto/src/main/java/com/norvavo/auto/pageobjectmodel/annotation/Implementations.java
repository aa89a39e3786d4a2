package com.norvavo.auto.pageobjectmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the repeated {@link Implementation} annotations of one target.
 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Implementations {
    // Runtime retention lets these annotations be read by reflection while tests run.
    Implementation[] value();
}
