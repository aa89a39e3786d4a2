/*
 * Builds the platform-specific implementation of a device chunk. create maps the current factory
 * config key to one of nine implementation annotations, reads the concrete class named by that
 * annotation on the requested chunk type, and instantiates it reflectively with the caller's
 * arguments. The new chunk then waits until it is visible, and a screenshot may be taken before it
 * is returned. Any failure along the way is logged and turned into a TestNG assertion failure, so
 * callers get either a ready chunk or a failed test.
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

public final class DeviceChunkFactory {

    private static final LogController logger = new LogController(DeviceChunkFactory.class);
    /**
     * Environment settings are fetched once, when the class loads, and every create call shares
     * them.
     */
    private static EnvironmentUtil env = EnvironmentUtil.getInstance();

    /**
     * The return type is the caller's own class, so no cast is needed at the call site. args go
     * straight to the implementation constructor, so their number and types must match it.
     */
    public static <T extends AbstractDeviceChunk> T create(Class<T> clazz, Object... args) {
        T newChunk = null;
        // This placeholder shows in the failure log when the exception happens before a chunk
        // exists.
        String className = "UNSET_CLASS_NAME";
        try {
            Class<? extends Annotation> annotation = null;

            // Keys with no case here, such as the hybrid phone and tablet variants, reach default,
            // and a null key throws on the switch itself. Both are caught below and end in
            // Assert.fail.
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
                    throw new RuntimeException("DeviceChunkFactory could not determine factory config key.");
            }

            Class<?> platformClass = null;

            if (clazz.isAnnotationPresent(annotation)) {
                Annotation annotationInstance = clazz.getAnnotation(annotation);
                // value() is invoked reflectively because the nine annotation types share no
                // common interface here, and its result must be a Class.
                platformClass = (Class<?>) annotationInstance.getClass().getMethod("value").invoke(annotationInstance);
            }

            if (platformClass == null) {
                throw new UnsupportedOperationException("No valid implementation was found for " + clazz.getCanonicalName());
            }

            // Takes the first constructor that reflection reports and opens it even if it is
            // protected or private. A wrong argument count or type throws, and clazz.cast throws
            // if the annotated class is not a subtype of clazz; both are caught below.
            Constructor<?> constructor = platformClass.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            newChunk = clazz.cast(constructor.newInstance(args));

            className = newChunk.getClass().getSimpleName();

            logger.info("Waiting for chunk to become visible.");
            newChunk.waitUntilVisible();

            // A chunk screenshot needs both the chunk-specific flag and the global screenshot flag
            // to be on.
            if (env.getTakeChunkScreenshots() && env.getTakeScreenshots()) {
                newChunk.getSnapshotManager().takeRemoteDeviceScreenshot(newChunk.getClass().getName());
            }

            logger.info("ChunkFactory has created " + className);
        } catch (Exception e) {
            logger.warn("Exception thrown waiting for " + className);
            logger.warn("Cause: " + e.getCause() + " --- Message: " + e.getMessage());
            // Assert.fail throws an AssertionError, so create never returns null after a failure.
            Assert.fail("Cause: " + e.getCause() + " --- Message: " + e.getMessage());
        }
        return newChunk;
    }
}
