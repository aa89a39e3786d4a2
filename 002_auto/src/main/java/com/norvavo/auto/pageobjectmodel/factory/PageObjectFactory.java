package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.util.driverManager.DriverManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.TypeCache;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.MethodDelegation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates page objects dynamically using Bytebuddy
 */
@SuppressWarnings({"unchecked", "Duplicates"})
public class PageObjectFactory {

    private static Logger logger = LogManager.getLogger(PageObjectFactory.class);

    // Generated subclasses are held through soft references, keyed by platform class. They stay
    // cached until memory pressure clears them, and are then rebuilt on demand.
    private static TypeCache<Class<?>> typeCache = new TypeCache(TypeCache.Sort.SOFT);

    /**
     * creates a new page object of the given class
     *
     * @param <T>  the super type or the given class T (e.g., Object, Page, Component, etc.)
     * @param args arguments (specific to the component of interest)
     * @return T
     */
    public static <T extends BaseElement> T create(Class<T> clazz, Object... args) {
        String className = clazz.getSimpleName();
        try {
            //find the matching annotation from the page and from the currently set ConfigFactoryEnum class
            Class<? extends Annotation> annotation = null;
            ConfigFactoryEnum factoryConfig = DriverManager.getFactoryConfigKey();

            // The first key up the parent chain whose annotation is present on clazz wins, so the
            // most specific match is chosen. For example, with key WEBIOSPHONE and only @WebMobile
            // on the class, the chain goes WEBIOSPHONE, WEBMOBILEPHONE, WEBMOBILE.
            while (factoryConfig != null && annotation == null) {
                if (clazz.isAnnotationPresent(factoryConfig.getAnnotation())) {
                    annotation = factoryConfig.getAnnotation();
                } else {
                    factoryConfig = factoryConfig.getParent();
                }
            }
            //if we could not find a matching annotation, complain loudly
            if (annotation == null) {
                throw new RuntimeException(String.format("Could not find a valid annotation for class [%s]. Is your Factory Key set to the correct platform?", clazz.getSimpleName()));
            }

            //get the "value" from the annotation. This is the implementing class, e.g., AndroidPhone
            Annotation annotationInstance = clazz.getAnnotation(annotation);
            // This reads the annotation's value() element reflectively. Every platform annotation
            // must therefore declare value() returning a Class, or NoSuchMethodException lands in
            // the catch below.
            Class platformClass = (Class) annotationInstance.getClass().getMethod("value").invoke(annotationInstance);

            if (platformClass == null) {
                throw new UnsupportedOperationException("No valid implementation was found for " + clazz.getCanonicalName());
            }
            // No need to write the class more than once
            Class<?> modifiedClass = typeCache.findOrInsert(platformClass.getClassLoader(), platformClass, () -> new ByteBuddy().subclass(platformClass).method(Interceptor.match()).intercept(MethodDelegation.to(Interceptor.class)).make().load(platformClass.getClassLoader(), ClassLoadingStrategy.Default.INJECTION).getLoaded());
            List<Class<?>> givenParamTypes = new ArrayList<>();
            for (Object o : args) {
                // Any BaseElement argument is looked up as plain BaseElement, so the constructor
                // must declare that exact parameter type. Other arguments match by exact runtime
                // class, so boxed values will not match primitive parameters. A null argument
                // throws NullPointerException here, and that is not caught.
                if (BaseElement.class.isAssignableFrom(o.getClass())) {
                    givenParamTypes.add(BaseElement.class);
                } else {
                    givenParamTypes.add(o.getClass());
                }
            }


            // Find the constructor matching the types of the given arguments
            Class<?>[] paramsAsArray = givenParamTypes.toArray(new Class[givenParamTypes.size()]);
            Constructor<?> constructor = modifiedClass.getDeclaredConstructor(paramsAsArray);
            constructor.setAccessible(true);
            T newPage = clazz.cast(constructor.newInstance(args));
            // Creation blocks until the new object reports visible.
            newPage.waitUntilVisible();
            logger.debug("PageFactory has created " + className);
            return newPage;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            String argsString = "";
            for (Object arg : args) {
                argsString += arg.getClass().getName() + ", ";
            }

            logger.error(String.format("Exception generated when trying to create a [%s] class with args [%s] and factory config key [%s].", className, argsString, DriverManager.getFactoryConfigKey().name()), e);
            // Reflection failures are logged and rethrown, so callers get no null page object.
            throw new RuntimeException(String.format("Could not create a [%s] class.", className), e);
        }
    }
}
