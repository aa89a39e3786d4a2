package com.norvavo.auto.pageobjectmodel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Web, Desktop Edge Locators Annotation
 *
 * <p>
 * Locator class, supporting locators used for finding an element.
 *
 * By default, all locators are defined as empty, so we know whether or not a
 * locator has been defined for that element.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WebDesktopEdgeLocators {
    /**
     * Runtime retention lets reflection read these values. The target allows methods only, so
     * placing this on a field or class will not compile. Any attribute left out reads as its empty
     * default.
     */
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
