package com.norvavo.auto.framework.pageframework.web;

import com.norvavo.auto.framework.pageframework.UIData;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;
import com.norvavo.auto.framework.pageframework.web.factory.WebDesktopImplementation;
import com.norvavo.auto.framework.pageframework.web.factory.WebMobileImplementation;
import com.norvavo.auto.framework.pageframework.web.factory.WebPhoneImplementation;
import com.norvavo.auto.framework.pageframework.web.factory.WebSmallTabletImplementation;
import com.norvavo.auto.framework.pageframework.web.factory.WebTabletImplementation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.testng.Assert;

/**
 * This method will return platform specific implementations for abstract chunks
 */
public final class ChunkFactory {
    private static final LogController LOGGER = new LogController(ChunkFactory.class);

    /**
     * Creates a PageChunk based on a given target Chunk. If a matching WebDesktopImplementation/WebMobileImplemenation
     * annotation is not found, will throw an Assert error.
     *
     * @param clazz       Target Chunk type
     * @param args Arguments for target Chunk's constructor
     */
    public static <T extends AbstractPageChunk> T create(Class<T> clazz, Object... args) {
        T newChunk = null;
        String className = "UNSET_CLASS_NAME";

        // Read once here because the screenshot settings are checked after the chunk has been
        // built.
        final EnvironmentUtil env = EnvironmentUtil.getInstance();

        try {
            Class<? extends Annotation> annotation = null;

            // Each supported key maps to exactly one annotation type; any other key stops the run
            // before reflection starts.
            switch (EnvironmentUtil.getFactoryConfigKey()) {
                case WEBDESKTOP:        annotation = WebDesktopImplementation.class;        break;
                case WEBMOBILE:         annotation = WebMobileImplementation.class;         break;
                case WEBTABLET:         annotation = WebTabletImplementation.class;         break;
                case WEBPHONE:          annotation = WebPhoneImplementation.class;          break;
                case WEBSMALLTABLET:    annotation = WebSmallTabletImplementation.class;    break;

                default:
                    throw new RuntimeException(
                            "ChunkFactory could not determine factory config key. Is -DfactoryConfigKey set properly?");
            }

            Class<?> platformClass = null;

            // Get the platform specific annotation's implementation type
            if (clazz.isAnnotationPresent(annotation)) {
                Annotation annotationInstance = clazz.getAnnotation(annotation);
                // The annotation type is only known at run time, so its value() member is called
                // reflectively to get the concrete class.
                platformClass = (Class<?>) annotationInstance.getClass().getMethod("value").invoke(annotationInstance);
            }

            // Reached when clazz has no annotation for the current platform.
            if (platformClass == null) {
                throw new UnsupportedOperationException("No valid implementation was found for "
                        + clazz.getCanonicalName());
            }

            // Create a list of parameter types for the calling method. This is necessary because an object
            // that extends UIData does not populate paramTypes with UIData, so we have to treat any object
            // that does extend UIData as if it were UIData in order to properly match the Constructor
            ArrayList<Class<?>> givenParamTypes = new ArrayList<Class<?>>();

            // A null argument throws here, because its class cannot be read; the catch below then
            // fails the test.
            for (Object o : args) {
                if (UIData.class.isAssignableFrom(o.getClass())) {
                    givenParamTypes.add(UIData.class);
                } else if (o instanceof Integer) {
                    // An index arrives boxed; the indexed constructors take an int.
                    givenParamTypes.add(int.class);
                } else {
                    givenParamTypes.add(o.getClass());
                }
            }

            // Constructor lookup needs exact parameter types, so a subclass of UIData is matched
            // as UIData. For example, args (page, "css") gives types (UIData, String).
            Class<?>[] paramsAsArray = givenParamTypes.toArray(new Class<?>[givenParamTypes.size()]);

            // Get the constructor for that interface & create an instance of that
            // concrete type.
            Constructor<?> constructor =
                    platformClass.getDeclaredConstructor(paramsAsArray);

            // Allows package-private or private constructors in the platform classes.
            constructor.setAccessible(true);

            newChunk = clazz.cast(constructor.newInstance(args));

            className = newChunk.getClass().getSimpleName();

            // Creation is only logged as successful once the chunk is visible.
            newChunk.waitUntilVisible();

            if (env.getTakeScreenshots() && env.getTakeChunkScreenshots()) {
                newChunk.getSnapshotManager().takeScreenshot(newChunk.getClass().getName());
            }

            LOGGER.info("ChunkFactory has created " + className);

        } catch (Exception e) {
            // className still holds its placeholder if the failure happened before the instance
            // was built.
            LOGGER.warn("Exception thrown waiting for " + className);
            LOGGER.warn("Cause: " + e.getCause() + " --- Message: " + e.getMessage());
            Assert.fail("Cause: " + e.getCause() + " --- Message: " + e.getMessage());
        }

        return newChunk;
    }

}
