package com.norvavo.auto.pageobjectmodel.base;

import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.factory.ComponentFactory;
import com.norvavo.auto.pageobjectmodel.factory.LazyList;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.pageobjectmodel.factory.Locator;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.helper.SyncHelper;
import com.norvavo.auto.util.query.ElementQueryHelper;
import com.norvavo.auto.util.synchronization.SynchronizationManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Base of every element and view. Elements of the component layer wrap a {@link LazyWebElement};
 * those of the older layer (views and PageObjectFactory classes) are found through an
 * {@link ElementLocator} with the {@link ElementQueryHelper}, inside their parent when they have one.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseElement implements UIElement {
    protected final Logger logger = LogManager.getLogger(getClass());

    // Set only by the LazyWebElement constructor. Null means the element belongs to the older
    // layer, and the methods below branch on that.
    protected LazyWebElement element;
    private ElementLocator elementLocator;
    private WebDriver driver;
    private BaseElement parent;
    private ElementQueryHelper queryHelper;

    public BaseElement(LazyWebElement element) {
        this.element = element;
    }

    /**
     * Takes the driver from DriverManager when the object is built.
     */
    public BaseElement() {
        // The driver is read once, here, so a driver set in DriverManager later is not seen by
        // this object.
        this(DriverManager.getDriver());
    }

    public BaseElement(WebDriver driver) {
        this.driver = driver;
    }

    public BaseElement(ElementLocator elementLocator, WebDriver driver) {
        this(elementLocator, driver, null);
    }

    public BaseElement(ElementLocator elementLocator, WebDriver driver, BaseElement parent) {
        this.elementLocator = elementLocator;
        this.driver = driver;
        this.parent = parent;
    }

    public BaseElement getParent() {
        return parent;
    }

    public ElementLocator getElementLocator() {
        return elementLocator;
    }

    public Locator getLocator() {
        return element.getLocator();
    }

    public String getSelector() {
        // Null for component-layer elements, which have no ElementLocator.
        return elementLocator == null ? null : elementLocator.getLocatorValue();
    }

    public ElementQueryHelper getQueryHelper() {
        // Created on first use with the driver given at construction, then kept.
        if (queryHelper == null) {
            queryHelper = new ElementQueryHelper(driver);
        }
        return queryHelper;
    }

    /**
     * The lazy element of the component layer, or the element the query helper finds for the
     * older layer.
     */
    public WebElement getWebElement() {
        // A component-layer element is returned as the lazy wrapper itself, so its lookup happens
        // on the first call made on it. An older-layer element is asked of the query helper on
        // every call.
        return element != null ? element : getQueryHelper().findElement(this);
    }

    public void waitUntilVisible() {
        if (element != null) {
            // Waits on the locator rather than the wrapped element, leaving the lookup to
            // SyncHelper.
            SyncHelper.waitUntilElementVisible(getLocator());
        } else {
            // A new SynchronizationManager is built for each wait, bound to this object's driver.
            new SynchronizationManager<>(driver).waitUntilElementVisible(elementLocator);
        }
    }

    public void click() {
        getWebElement().click();
    }

    public String getAttributeValue(String attribute) {
        return getWebElement().getAttribute(attribute);
    }

    public boolean isEnabled() {
        return getWebElement().isEnabled();
    }

    // This and the next two delegate to the lazy element, so they need an element built with the
    // LazyWebElement constructor.
    @Override
    public void initialize() {
        element.initialize();
    }

    @Override
    public boolean isInitialized() {
        return element.isInitialized();
    }

    @Override
    public void initializeWithFormat(Object... formatArgs) {
        element.initializeWithFormat(formatArgs);
    }

    /**
     * The child is looked up inside this element when first used.
     */
    @Override
    public <T extends UIElement> T getChild(Locator locator, Class<T> elementType) {
        // The null index takes the first match, and this element as parent scopes the search to
        // it. The locator's text is the name shown in messages.
        LazyWebElement child = new LazyWebElement(null, locator, element, null, String.valueOf(locator));
        try {
            // As in BaseComponent: component types are wrapped in a ContainerElement through the
            // factory; other types need a public constructor taking a LazyWebElement.
            if (BaseComponent.class.isAssignableFrom(elementType)) {
                return (T) ComponentFactory.createWithParent((Class) elementType, new ContainerElement(child));
            }
            return elementType.getConstructor(LazyWebElement.class).newInstance(child);
        } catch (ReflectiveOperationException e) {
            // getConstructor throws NoSuchMethodException and newInstance throws
            // InvocationTargetException; both are ReflectiveOperationExceptions and end here.
            throw new UnsupportedOperationException("Unable to create instance of child.", e);
        }
    }

    @Override
    public <T extends UIElement> T getChild(By locator, Class<T> elementType) {
        return getChild(new Locator(locator), elementType);
    }

    @Override
    public ContainerElement getChild(By locator) {
        return getChild(locator, ContainerElement.class);
    }

    @Override
    public <T extends UIElement> List<T> getChildren(Locator locator, Class<T> elementType) {
        // Nothing is searched until the list's size or an item is read.
        return new LazyList<>(elementType, locator, element);
    }

    @Override
    public <T extends UIElement> List<T> getChildren(By locator, Class<T> elementType) {
        return getChildren(new Locator(locator), elementType);
    }

    @Override
    public List<ContainerElement> getChildren(By locator) {
        return getChildren(locator, ContainerElement.class);
    }
}
