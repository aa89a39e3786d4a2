/*
 * Abstract base for page components that hold no element of their own and act through a parent
 * BaseElement given by setParent. Initialization, state checks and child lookups are passed to
 * that parent. Without one, the initialization calls throw UnsupportedOperationException, while
 * the typed child lookups build lazy elements straight from the locator. The logger is named after
 * the concrete subclass, with any $ByteBuddy suffix from a generated subclass cut off.
 */
package com.norvavo.auto.pageobjectmodel.base;

import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.factory.ComponentFactory;
import com.norvavo.auto.pageobjectmodel.factory.LazyList;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.pageobjectmodel.factory.Locator;

import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;

/**
 * Generic Component file for extending subclasses from
 */
public abstract class BaseComponent
        implements UIElement {
    /**
     * Instance of Logger for logging information while running tests
     * Needs to be a Logger from the class extending from BaseComponent
     */
    protected final Logger logger = this.getClass().getSimpleName().contains("$ByteBuddy")
            ? LogManager.getLogger(this.getClass().getSimpleName()
            .substring(0, this.getClass().getSimpleName().indexOf("$ByteBuddy")))
            : LogManager.getLogger(this.getClass().getSimpleName());

    public BaseElement getParent() {
        return parent;
    }

    /**
     * Null until setParent is called; getChild(By) and getChildren(By) use it without a check, so
     * those two need a parent set first.
     */
    private BaseElement parent;

    public void setParent(BaseElement element) {
        this.parent = element;
    }

    @Override
    public void initialize() {
        // A component is initialized by initializing its parent, so the call reaches the element
        // it stands on.
        if (parent != null) {
            parent.initialize();
        } else {
            throw new UnsupportedOperationException("Cannot initialize a component without a parent.");
        }
    }

    @Override
    public boolean isInitialized() {
        if (parent != null) {
            return parent.isInitialized();
        } else {
            throw new UnsupportedOperationException("Cannot check if a component without a parent is initialized.");
        }
    }

    @Override
    public void initializeWithFormat(Object... formatArgs) {
        if (parent != null) {
            parent.initializeWithFormat(formatArgs);
        } else {
            throw new UnsupportedOperationException("Cannot initialize a component without a parent.");
        }
    }

    @Override
    public <T extends UIElement> T getChild(Locator locator, Class<T> elementType) {
        // With a parent the lookup is scoped to it; without one the child is built from the
        // locator alone.
        if (parent != null) {
            return parent.getChild(locator, elementType);
        } else {
            try {
                T child;
                LazyWebElement element = new LazyWebElement(locator);
                // Component types are made by ComponentFactory with a ContainerElement wrapping
                // the lazy element as their parent; any other type needs a public constructor
                // taking a LazyWebElement, and a class lacking one fails in getConstructor.
                if (BaseComponent.class.isAssignableFrom(elementType)) {
                    child = (T) ComponentFactory.createWithParent((Class) elementType, new ContainerElement(element));
                } else {
                    Constructor<T> constructor = elementType.getConstructor(LazyWebElement.class);
                    child = constructor.newInstance(element);
                }
                return child;
            } catch (ReflectiveOperationException e) {
                throw new UnsupportedOperationException("Unable to create instance of child.");
            }
        }
    }

    @Override
    public <T extends UIElement> T getChild(By locator, Class<T> elementType) {
        // Wraps the By in a Locator so the parent and no-parent handling stays in the Locator
        // overload.
        return getChild(new Locator(locator), elementType);
    }

    @Override
    public ContainerElement getChild(By locator) {
        return parent.getChild(locator);
    }

    @Override
    public <T extends UIElement> List<T> getChildren(Locator locator, Class<T> elementType) {
        if (parent != null) {
            return parent.getChildren(locator, elementType);
        } else {
            // Without a parent, a LazyList is built from the element type and the locator.
            return new LazyList<>(elementType, locator, null);
        }
    }

    @Override
    public <T extends UIElement> List<T> getChildren(By locator, Class<T> elementType) {
        return getChildren(new Locator(locator), elementType);
    }

    @Override
    public List<ContainerElement> getChildren(By locator) {
        return parent.getChildren(locator);
    }
}
