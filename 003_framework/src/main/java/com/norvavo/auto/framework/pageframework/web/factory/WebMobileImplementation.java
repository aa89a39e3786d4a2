/*
 * Runtime type annotation whose value names the concrete class that ChunkFactory builds for an
 * abstract chunk when the key is WEBMOBILE.
 */
package com.norvavo.auto.framework.pageframework.web.factory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WebMobileImplementation {
    Class value();
}
