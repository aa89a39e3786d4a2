package com.norvavo.auto.framework.pageframework.web;

import com.norvavo.auto.framework.pageframework.util.environment.ConfigFactoryEnum;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * To support multiple locators
 */
public class WebElementLocatorFactory {

    private static final LogController LOGGER = new LogController(WebElementLocatorFactory.class);

    /**
     * Get appropriate locator for environment or fallback to 'web' getLocator by default
     *
     * @param view Web Page containing a production method
     * @param methodName production method that must have an @WebElementLocator annotation
     */
    public String getLocator(AbstractUIData view, String methodName) {

        Method m = null;
        String locator = "";

        try {

            // Use introspection to find the first parent containing the desired method
            for (Class c = view.getClass(); c != null; c = c.getSuperclass()) {
                m = getMethodInClass(c, methodName);

                if (m != null) {
                    break;
                }
            }

            ConfigFactoryEnum configFactoryKey = EnvironmentUtil.getFactoryConfigKey();

            LOGGER.debug(String.format("Current factoryConfigKey value = %s.", configFactoryKey));

            // The loop ends on the first key with a non-empty locator, or when the key chain runs
            // out.
            while (configFactoryKey != null) {
                Annotation annotation = null;

                try {
                        // m is null when no class in the hierarchy declares the method name; that
                        // case is reported by name.
                        annotation = m.getAnnotation(WebElementLocator.class);
                } catch (NullPointerException npe) {
                    throw new RuntimeException(String.format("Trouble finding locator for %s. Please make sure it exists.", methodName));
                }

                // Each config key names its own annotation member, so the member is looked up by
                // that name.
                locator = (String) annotation.annotationType().getMethod(configFactoryKey.getAnnotationName())
                        .invoke(annotation);

                if (locator.length() != 0) {
                    break;
                }

                configFactoryKey = configFactoryKey.getParent();

                if (configFactoryKey != null) {
                    LOGGER.debug(String.format("Failed to find a suitable locator with the current factoryConfigKey." +
                            " Retrying with parent factoryConfigKey = %s...", configFactoryKey));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        // The locator may still be empty here if no key in the chain has a value.
        if (locator.length() == 0) {
            throw new RuntimeException("Unable to find a suitable locator for this ConfigFactoryEnum.");
        }

        return locator;
    }

    /**
     * Return the Method object for a given method contained within a given class.
     *
     * @param c           The Class a method is supposed to be contained within.
     * @param methodName  The name of the target method contained within the given Class.
     */
    private Method getMethodInClass(Class c, String methodName) {
        try {
            List<Method> classMethodList = Arrays.asList(c.getDeclaredMethods());

            return classMethodList.stream()
                .filter(method ->
                        method.getName().equalsIgnoreCase(methodName))
                .findFirst().get();
        } catch (NoSuchElementException e) {
            // The target Class must not contain a method with a matching name. Return null.
            LOGGER.debug("Method [" + methodName + "] could not be found in class: " + c.getSimpleName());
            return null;
        }
    }
}
