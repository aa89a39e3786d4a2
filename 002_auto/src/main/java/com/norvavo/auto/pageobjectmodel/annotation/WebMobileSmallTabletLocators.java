/*
 * Declares a runtime-visible annotation for methods that carries fourteen optional locator
 * strings, one per locator strategy, each defaulting to an empty string.
 */
package com.norvavo.auto.pageobjectmodel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WebMobileSmallTabletLocators {
    String css() default "";

    String xpath() default "";

    String accessibilityId() default "";

    String uiAutomator() default "";

    String className() default "";

    String id() default "";

    String iosClassChain() default "";

    String iosNSPredicate() default "";

    String iosUiAutomation() default "";

    String linkText() default "";

    String name() default "";

    String tagName() default "";

    String jQuery() default "";

    String javaScript() default "";
}
