/*
 * Runtime annotation for fields and types that pairs an implementation class with a Platform;
 * being repeatable, several can be stacked, collected into Implementations, to give one class per
 * platform.
 */
package com.norvavo.auto.pageobjectmodel.annotation;

import com.norvavo.auto.data.enums.Platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Implementations.class)
public @interface Implementation {
    Class is();
    Platform on();
}
