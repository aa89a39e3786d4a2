package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.pageobjectmodel.annotation.Implementation;
import com.norvavo.auto.pageobjectmodel.annotation.Implementations;
import com.norvavo.auto.pageobjectmodel.annotation.Locate;
import com.norvavo.auto.pageobjectmodel.annotation.Locates;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.base.UIElement;
import com.norvavo.auto.util.helper.EnvironmentHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.TypeCache;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.MethodDelegation;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ComponentFactory {

    // Generated subclasses are cached per implementation class and held by soft references, so
    // each class is generated again only after the cache entry is reclaimed.
    private static TypeCache<Class<?>> typeCache = new TypeCache<>(TypeCache.Sort.SOFT);

    /**
     * Creates an instance of the given class using any arguments required for
     * construction
     *
     * @param clazz Class to instantiate
     * @param args  Arguments required to construct class.
     * @return Instantiated class using provided constructor arguments.
     */
    public static <T extends BaseComponent> T create(Class<T> clazz, Object... args) {
        return createWithParent(clazz, null, args);
    }

    /**
     * Creates an instance of the given class using any arguments required for
     * construction, attached to the given parent
     *
     * @param clazz  Class to instantiate
     * @param args   Arguments required to construct class.
     * @param parent The parent to attach to the element.
     * @return Instantiated class using provided constructor arguments.
     */
    public static <T extends BaseComponent> T createWithParent(Class<T> clazz, BaseElement parent, Object... args) {
        // Only the requested class is checked here; an abstract class chosen by an Implementation
        // annotation is not caught by this check.
        if (Modifier.isAbstract(clazz.getModifiers())) {
            throw new UnsupportedOperationException("ComponentFactory cannot create an instance of an abstract class.");
        }

        try {
            Class<T> implementation = getImplementation(clazz);
            // The subclass routes every method annotated with AnalyticsCall through the
            // Interceptor. It is loaded into the implementation's class loader so it can extend
            // that class.
            Class<?> modifiedClass = typeCache.findOrInsert(implementation.getClassLoader(), implementation,
                    () -> new ByteBuddy()
                            .subclass(implementation)
                            .method(Interceptor.match())
                            .intercept(MethodDelegation.to(Interceptor.class))
                            .make()
                            .load(implementation.getClassLoader(), ClassLoadingStrategy.Default.INJECTION)
                            .getLoaded());

            // The constructor is looked up on the generated subclass; the implementation name is
            // used only in the error message.
            Constructor constructor = getConstructor(modifiedClass, implementation, args);
            T view = implementation.cast(constructor.newInstance(args));

            // Fields are set after construction, so locator fields are still null while the
            // constructor runs.
            initFields(implementation, view, parent);
            return view;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(String.format("Instantiation of new View threw a ReflectiveOperationException - see details below. Class [%s].", clazz.getSimpleName()), e);
        }
    }

    /**
     * Initializes the locators and handles providing the elements with either the driver or the parent
     * @param clazz Class to initialize
     * @param component Component instance whose fields are initialized
     * @param parent Parent to set
     * @throws ReflectiveOperationException
     */
    private static <T extends UIElement> void initFields(Class clazz, BaseComponent component, BaseElement parent) throws ReflectiveOperationException {
        if(parent != null) {
            component.setParent(parent);
        }

        List<Field> fields = new ArrayList<>();
        Class iterableClass = clazz;
        // Fields are gathered from the class up to, but not including, BaseComponent; subclass
        // fields come first.
        while (iterableClass != BaseComponent.class) {
            fields.addAll(Arrays.asList(iterableClass.getDeclaredFields()));
            iterableClass = iterableClass.getSuperclass();
        }

        for (Field field : fields) {
            if (!field.isAnnotationPresent(Locate.class) && !field.isAnnotationPresent(Locates.class)) {
                continue;
            }
            // The locator is null when no annotation matches the current platform or any of its
            // fallbacks.
            Locator locator = getLocator(field);
            Object valueToAssign = null;
            Class type = field.getType();
            if (type == List.class) {
                // The list element type is taken from the field's generic declaration; a raw List
                // would fail this cast.
                Class listType = ((Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]);
                if (UIElement.class.isAssignableFrom(listType)) {
                    valueToAssign = component.getChildren(locator, listType);
                }
            } else if (UIElement.class.isAssignableFrom(type)) {
                // A component field whose matching locator has no Bys is built on its own, without
                // a parent.
                if (BaseComponent.class.isAssignableFrom(type) && locator != null && locator.getBys().size() == 0) {
                    valueToAssign = ComponentFactory.create(type);
                } else {
                    valueToAssign = component.getChild(locator, type);
                }
            }
            // An annotated field of any unsupported type, including a list of non-UI elements,
            // ends in this exception.
            if (valueToAssign == null) {
                throw new UnsupportedOperationException(String.format("Type [%s] cannot be annotated with Locate.class. Field [%s].", type.getSimpleName(), field.getName()));
            }
            field.setAccessible(true);
            field.set(component, valueToAssign);
        }
    }

    /**
     * Handles the {@link Implementation} annotation by using the current platform to find the correct
     * implementation for the specified class. It gets the current platform from {@link EnvironmentHelper}.
     *
     * @param clazz Specified class to get the {@link Implementation} annotation of
     * @return The {@link Implementation} if the current Driver's desired platform matches. If no
     * {@link Implementation} has been found, the specified class is returned.
     */
    private static <T extends BaseComponent> Class<T> getImplementation(Class<T> clazz) {
        Platform currentPlatform = EnvironmentHelper.getPlatform();

        // Find the first implementation where "on" equals the current platform or its fallback platform
        if (clazz.isAnnotationPresent(Implementation.class)) {
            Implementation impl = clazz.getAnnotation(Implementation.class);
            // An implementation whose class is not a BaseComponent is skipped, and the search
            // moves on to the next fallback platform.
            while (currentPlatform != null) {
                if (impl.on() == currentPlatform && BaseComponent.class.isAssignableFrom(impl.is())) {
                    return impl.is();
                }
                currentPlatform = currentPlatform.getFallback();
            }
        }

        // Find the first implementation where "on" equals the current platform or its fallback platform
        if (clazz.isAnnotationPresent(Implementations.class)) {
            Implementation[] allImpl = clazz.getAnnotation(Implementations.class).value();
            // The platform order wins over annotation order: all entries are checked for one
            // platform before moving to its fallback.
            while (currentPlatform != null) {
                for (Implementation impl : allImpl) {
                    if (impl.on() == currentPlatform && BaseComponent.class.isAssignableFrom(impl.is())) {
                        return impl.is();
                    }
                }
                currentPlatform = currentPlatform.getFallback();
            }
        }

        return clazz;
    }

    /**
     * Use to fetch the constructor
     *
     * @param classToConstruct - The mocked class that will be instantiated
     * @param loggingClass     - The original class that was requested to be constructed (used for logging)
     * @param args             - The arguments passed in to match to the constructor
     * @return The constructor whose parameter types match the arguments
     * @throws NoSuchMethodException
     */
    private static Constructor getConstructor(Class classToConstruct, Class loggingClass, Object... args) throws NoSuchMethodException {
        // Match is by exact runtime class, so a subtype argument or a null argument (which throws
        // here) will not select a constructor.
        Class[] types = Arrays.stream(args).map(Object::getClass).toArray(Class[]::new);

        // Only public constructors are considered.
        for (Constructor c : classToConstruct.getConstructors()) {
            if (Arrays.equals(c.getParameterTypes(), types)) {
                return c;
            }
        }
        List<String> typeNames = Arrays.stream(types).map(x -> x.getTypeName()).collect(Collectors.toList());
        String typeString = String.join(", ", typeNames);
        throw new NoSuchMethodException(String.format("No constructor for class matches the arguments passed into ComponentFactory. Missing constructor [%s.<init>(%s)].", loggingClass.getSimpleName(), typeString));
    }

    /**
     * Retrieves the {@link Locator} of the {@link Field} by checking the {@link Locate} annotations
     * of the field against the current platform. The current platform is taken from {@link EnvironmentHelper}.
     *
     * @param field Field to get locator of
     * @return The locator of the field that matches the current platform
     */
    private static Locator getLocator(Field field) {
        Platform currentPlatform = EnvironmentHelper.getPlatform();

        if (field.isAnnotationPresent(Locate.class)) {
            Locate annotation = field.getAnnotation(Locate.class);
            // Walks the platform fallback chain; returns null when nothing matches, which the
            // caller treats as no locator.
            while (currentPlatform != null) {
                if (annotation.on() == currentPlatform) {
                    return new Locator(annotation);
                }
                currentPlatform = currentPlatform.getFallback();
            }
            return null;
        } else if (field.isAnnotationPresent(Locates.class)) {
            Locate[] annotations = field.getAnnotation(Locates.class).value();
            while (currentPlatform != null) {
                // Among several annotations, the first one matching the closest platform wins.
                for (Locate annotation : annotations) {
                    if (annotation.on() == currentPlatform) {
                        return new Locator(annotation);
                    }
                }
                currentPlatform = currentPlatform.getFallback();
            }
            return null;
        }
        // Reached only when neither annotation is present on the field.
        throw new IllegalArgumentException(String.format("Attempted to retrieve the Locate annotation for a field with no Locate annotations. Field [%s].", field.getName()));
    }
}
