/*
 * Supplies the ByteBuddy matcher and delegate that ComponentFactory uses on the subclasses it
 * generates, so every method marked AnalyticsCall runs an analytics check before and after the
 * real method.
 */
package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.util.analytics.AnalyticsCall;
import com.norvavo.auto.util.helper.AnalyticsHelper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

public class Interceptor {
    /**
     * Only methods carrying AnalyticsCall are intercepted, and every other method runs unchanged
     * in the generated subclass.
     */
    public static ElementMatcher<MethodDescription> match() {
        return ElementMatchers.isAnnotatedWith(AnalyticsCall.class);
    }

    @RuntimeType
    public static Object intercept(
            @SuperCall Callable<?> callable,
            @Origin Method method,
            @AllArguments Object... args) throws Exception {
        before();
        // SuperCall runs the original method, and if it throws, after is skipped and the exception
        // reaches the caller.
        Object returnable = callable.call();
        // Passes the Method so the annotation's settings reach AnalyticsHelper.
        after(method);
        return returnable;
    }

    private static void before() {
        AnalyticsHelper.beforeMethodAssert();
    }

    private static void after(Method method) {
        AnalyticsHelper.afterMethodAssert(method.getAnnotation(AnalyticsCall.class));
    }


}
