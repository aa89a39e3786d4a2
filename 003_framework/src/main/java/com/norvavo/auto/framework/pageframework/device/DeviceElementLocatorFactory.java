/*
 * Resolves the locator string for a page-object method. It finds the method by name in the view's
 * class hierarchy, reads its MobileElementLocator annotation, and takes the element that matches
 * the current factory config key, falling back through parent keys while the value is empty. The
 * chosen template is filled with the caller's arguments. Subclasses supply how the driver switches
 * between webview and native contexts, and getLocator may trigger that switch as a side effect. A
 * locator that stays empty ends in a RuntimeException.
 */
package com.norvavo.auto.framework.pageframework.device;

import com.norvavo.auto.framework.pageframework.util.environment.ConfigFactoryEnum;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class DeviceElementLocatorFactory {

    private static final LogController LOGGER = new LogController(DeviceElementLocatorFactory.class);

    /**
     * This overload keeps automatic context switching enabled.
     */
    public String getLocator(AbstractDeviceUIData view, String methodName, Object... locatorArguments) {
        return getLocator(view, false, methodName, locatorArguments);
    }

    public String getLocator(AbstractDeviceUIData view, boolean ignoreContextSwitching, String methodName, Object... locatorArguments) {
        Method m = null;
        String locator = "";
        try {
            //Check superclass if no method is found
            for (Class c = view.getClass(); c != null; c = c.getSuperclass()) {
                m = getMethodInClass(c, methodName);
                if (m != null) {
                    break;
                }
            }
            // A null key skips the loop and leaves the locator empty, which fails at the final
            // check.
            ConfigFactoryEnum configFactoryKey = EnvironmentUtil.getFactoryConfigKey();

            LOGGER.debug(String.format("Current factoryConfigKey value = %s.", configFactoryKey));
            while (configFactoryKey != null) {
                Annotation annotation = null;

                try {
                    // Only a method that was never found (m null) is turned into the
                    // RuntimeException here.
                    annotation = m.getAnnotation(MobileElementLocator.class);
                } catch (NullPointerException npe) {
                    throw new RuntimeException(String.format("Trouble finding locator for %s. Please make sure it exists.", methodName));
                }

                // Calls the annotation element whose name the key supplies. The element names in
                // MobileElementLocator must match getAnnotationName exactly.
                locator = (String) annotation.annotationType().getMethod(configFactoryKey.getAnnotationName()).invoke(annotation);

                if (locator.length() == 0) { // If getting the current one failed, fall back to the parent key.
                    // When the parent is null, the loop ends with the locator still empty.
                    configFactoryKey = configFactoryKey.getParent();

                    if (configFactoryKey != null) {
                        LOGGER.debug(String.format("Failed to find a suitable locator with the current factoryConfigKey. Retrying with parent factoryConfigKey = %s...", configFactoryKey));
                    }
                } else {
                    locator = String.format(locator, locatorArguments);

                    if (ignoreContextSwitching) {
                        LOGGER.debug("Ignored context switching. Moving on...");
                        break;
                    }

                    //Switch to webview context for hybrid keys, native app context otherwise
                    if (System.getProperty("autoSwitchWebview") != null && Boolean.valueOf(System.getProperty("autoSwitchWebview"))) {
                        // The key tested here is the one that produced the locator, which after a
                        // fallback may be a parent of the configured key. Switching happens only
                        // when the autoSwitchWebview property parses as true; Boolean.valueOf
                        // ignores case.
                        if ((configFactoryKey.equals(ConfigFactoryEnum.HYBRID))
                                || (configFactoryKey.equals(ConfigFactoryEnum.HYBRIDPHONE))
                                || (configFactoryKey.equals(ConfigFactoryEnum.HYBRIDSMALLTABLET))
                                || (configFactoryKey.equals(ConfigFactoryEnum.HYBRIDTABLET))) {
                            // The resolved locator is passed to the subclass, which decides how to
                            // enter the webview.
                            switchToWebview(locator);
                            break;
                        } else {
                            switchToNative();
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            // These reflection failures can only arise while the locator is still empty, so after
            // the stack trace is printed they end in the RuntimeException below.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (locator.length() == 0) {
            throw new RuntimeException("Unable to find a suitable locator for this ConfigFactoryEnum.");
        }
        return locator;
    }

    /**
     * Subclasses implement this to move the driver into a webview context, using the locator that
     * was just resolved.
     */
    protected abstract void switchToWebview(String locator);

    protected abstract void switchToNative();

    /**
     * Matches declared methods, private ones included, by name ignoring case. If several match,
     * such as overloads, the first in getDeclaredMethods order wins. It returns null rather than
     * throwing so the caller can try the superclass.
     */
    private Method getMethodInClass(Class c, String methodName) {
        try {
            List<Method> classMethodList = Arrays.asList(c.getDeclaredMethods());
            return classMethodList.stream().filter(method -> method.getName().equalsIgnoreCase(methodName)).findFirst().get();
        } catch (NoSuchElementException e) {
            LOGGER.debug("Method [" + methodName + "] could not be found in class: " + c.getSimpleName());
            return null;
        }
    }
}
