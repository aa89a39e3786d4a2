package com.norvavo.auto.pageobjectmodel.annotation;

import com.norvavo.auto.data.enums.Platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Locates a component field on one platform; repeatable, so a field can carry one per platform.
 * Every strategy set (non-empty) becomes one By, tried in the order declared here; a locate with
 * none set gives a locator without Bys.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Locates.class)
public @interface Locate {
    /**
     * Empty is the unset default, so an empty string cannot be given as a strategy value.
     */
    String id() default "";

    String css() default "";

    String xpath() default "";

    String name() default "";

    String className() default "";

    String tagName() default "";

    String linkText() default "";

    String jQuery() default "";

    String accessibilityId() default "";

    String androidUIAutomator() default "";

    String iOSNsPredicate() default "";

    String iOSClassChain() default "";

    /**
     * There is no default, so each Locate must name its platform.
     */
    Platform on();
}
