/*
 * Builds the platform-specific implementation of a device view. create maps the current factory
 * config key to one of nine implementation annotations, reads the concrete view class named by
 * that annotation on the requested type, and instantiates it through its first declared
 * constructor with no arguments. The view then waits until it is visible and, if screenshots are
 * enabled, is captured before being returned. Every exception is logged, printed and turned into a
 * TestNG assertion failure.
 */
package com.norvavo.auto.framework.pageframework.device;

import com.norvavo.auto.framework.pageframework.device.factory.AndroidImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.AndroidPhoneImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.AndroidSmallTabletImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.AndroidTabletImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.HybridImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.IosImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.IosPhoneImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.IosSmallTabletImplementation;
import com.norvavo.auto.framework.pageframework.device.factory.IosTabletImplementation;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;

import org.testng.Assert;

/**
 * DeviceViewFactory initializes the proper {@link AbstractDeviceView } by
 * invoking the constructor of {@link AbstractDeviceView}.
 */
public class DeviceViewFactory {

    private static final LogController LOGGER = new LogController(DeviceViewFactory.class);

    /**
     * Unlike the chunk factory, this method accepts no constructor arguments, so the
     * implementation's first declared constructor must take none.
     */
    public static <T extends AbstractDeviceView> T create(Class<T> clazz) {
        T newView = null;
        // This placeholder shows in the failure log when the exception happens before a view
        // exists.
        String className = "UNSET_CLASS_NAME";
        EnvironmentUtil env = EnvironmentUtil.getInstance();
        try {
            Class<? extends Annotation> annotation = null;
            LOGGER.debug("In DeviceViewFactory with factoryConfigKey = " + EnvironmentUtil.getFactoryConfigKey());
            // The hybrid phone, tablet and small tablet keys have no case and reach default, and a
            // null key throws on the switch. Both end in Assert.fail below.
            switch (EnvironmentUtil.getFactoryConfigKey()) {
                case ANDROID:
                    annotation = AndroidImplementation.class;
                    break;
                case ANDROIDPHONE:
                    annotation = AndroidPhoneImplementation.class;
                    break;
                case ANDROIDTABLET:
                    annotation = AndroidTabletImplementation.class;
                    break;
                case ANDROIDSMALLTABLET:
                    annotation = AndroidSmallTabletImplementation.class;
                    break;
                case IOS:
                    annotation = IosImplementation.class;
                    break;
                case IOSPHONE:
                    annotation = IosPhoneImplementation.class;
                    break;
                case IOSTABLET:
                    annotation = IosTabletImplementation.class;
                    break;
                case IOSSMALLTABLET:
                    annotation = IosSmallTabletImplementation.class;
                    break;
                case HYBRID:
                    annotation = HybridImplementation.class;
                    break;
                default:
                    throw new RuntimeException("DeviceViewFactory could not determine factory config key.");
            }

            Class<?> platformClass = null;

            if (clazz.isAnnotationPresent(annotation)) {
                Annotation annotationInstance = clazz.getAnnotation(annotation);
                // value() is invoked reflectively because the annotation types share no common
                // interface here, and its result must be a Class.
                platformClass = (Class<?>) annotationInstance.getClass().getMethod("value").invoke(annotationInstance);
            }

            if (platformClass == null) {
                throw new UnsupportedOperationException(
                        "No valid implementation was found for " + clazz.getCanonicalName());
            }

            // Opens the constructor even if it is protected or private. A parameter mismatch, or
            // an implementation that is not a subtype of clazz, throws and is caught below.
            Constructor<?> constructor = platformClass.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            newView = clazz.cast(constructor.newInstance());

            className = newView.getClass().getCanonicalName();

            LOGGER.debug("class Name from DeviceViewFactory = " + className);
            LOGGER.info("Waiting for page to become visible.");
            newView.waitUntilVisible();

            // Views check only the global screenshot flag, with no view-specific flag as chunks
            // have.
            if (env.getTakeScreenshots()) {
                newView.getSnapshotManager().takeRemoteDeviceScreenshot(newView.getClass().getName());

            }

            LOGGER.info("ViewFactory has created " + className);
        } catch (Exception e) {
            LOGGER.warn("Exception thrown waiting for " + className);
            LOGGER.warn("Cause: " + e.getCause() + " --- Message: " + e.getMessage());
            e.printStackTrace();
            // Assert.fail throws an AssertionError, so a null view is never returned.
            Assert.fail("Cause: " + e.getCause() + " --- Message: " + e.getMessage());
        }

        return newView;
    }
}
