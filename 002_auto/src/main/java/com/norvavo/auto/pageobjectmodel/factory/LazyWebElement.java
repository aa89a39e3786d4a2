package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.util.driverManager.DriverManager;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WrapsElement;

/**
 * A web element that is looked up on first use: inside its parent when it has one, else on the
 * whole page of the current driver. Each By of the locator is tried in turn; with an index, the
 * element at that position among the matches is taken.
 */
public class LazyWebElement implements WebElement, WrapsElement {
    /**
     * baseLocator keeps the unformatted locator, so initializeWithFormat can be called again with
     * other arguments. locator holds the one currently in use.
     */
    private final Locator baseLocator;
    private Locator locator;
    private final LazyWebElement parent;
    private final Integer index;
    private final String name;
    /**
     * Null until found. Once set it is kept, and only initialize or initializeWithFormat replace
     * it.
     */
    private WebElement underlying;

    public LazyWebElement(Locator locator) {
        this(null, locator, null, null, String.valueOf(locator));
    }

    /**
     * @param underlying the element already found, or null to look it up on first use
     * @param parent     the element to search in, or null for the whole page
     * @param index      the position among the matches, or null for the first
     * @param name       the name shown in logs and messages
     */
    public LazyWebElement(WebElement underlying, Locator locator, LazyWebElement parent, Integer index, String name) {
        this.underlying = underlying;
        this.baseLocator = locator;
        this.locator = locator;
        this.parent = parent;
        this.index = index;
        this.name = name;
    }

    public Locator getLocator() {
        return locator;
    }

    /**
     * Looks the element up now, again if it was found before.
     */
    public void initialize() {
        // With a parent, the parent is resolved first, since findElements on it goes through its
        // getWrappedElement.
        SearchContext context = parent != null ? parent : DriverManager.getDriver();
        // A null index takes the first match, so null and 0 behave alike.
        int position = index == null ? 0 : index;
        for (By by : locator.getBys()) {
            try {
                List<WebElement> found = context.findElements(by);
                // A By with too few matches for the position is skipped; index 2, for example,
                // needs at least 3 matches.
                if (found.size() > position) {
                    underlying = found.get(position);
                    return;
                }
            } catch (NoSuchElementException e) {
                // try the next By
            }
        }
        // Reached when every By fails or the locator has no Bys. In that case underlying keeps any
        // earlier value.
        throw new NoSuchElementException(String.format("Cannot find element %s with locator %s.", name, locator));
    }

    public boolean isInitialized() {
        return underlying != null;
    }

    /**
     * Fills the placeholders of the original locator with the arguments, then looks the element up.
     */
    public void initializeWithFormat(Object... formatArgs) {
        // Formats from baseLocator, not the current locator, so repeated calls never format an
        // already formatted locator.
        locator = baseLocator.format(formatArgs);
        initialize();
    }

    @Override
    public WebElement getWrappedElement() {
        // Only the first call triggers the lookup. An element found earlier is reused even if the
        // page has changed since.
        if (underlying == null) {
            initialize();
        }
        return underlying;
    }

    @Override
    public void click() {
        getWrappedElement().click();
    }

    @Override
    public void submit() {
        getWrappedElement().submit();
    }

    @Override
    public void sendKeys(CharSequence... keysToSend) {
        getWrappedElement().sendKeys(keysToSend);
    }

    @Override
    public void clear() {
        getWrappedElement().clear();
    }

    @Override
    public String getTagName() {
        return getWrappedElement().getTagName();
    }

    @Override
    public String getAttribute(String attributeName) {
        return getWrappedElement().getAttribute(attributeName);
    }

    @Override
    public boolean isSelected() {
        return getWrappedElement().isSelected();
    }

    @Override
    public boolean isEnabled() {
        return getWrappedElement().isEnabled();
    }

    @Override
    public String getText() {
        return getWrappedElement().getText();
    }

    @Override
    public List<WebElement> findElements(By by) {
        return getWrappedElement().findElements(by);
    }

    @Override
    public WebElement findElement(By by) {
        return getWrappedElement().findElement(by);
    }

    @Override
    public boolean isDisplayed() {
        return getWrappedElement().isDisplayed();
    }

    @Override
    public Point getLocation() {
        return getWrappedElement().getLocation();
    }

    @Override
    public Dimension getSize() {
        return getWrappedElement().getSize();
    }

    @Override
    public Rectangle getRect() {
        return getWrappedElement().getRect();
    }

    @Override
    public String getCssValue(String propertyName) {
        return getWrappedElement().getCssValue(propertyName);
    }

    @Override
    public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
        return getWrappedElement().getScreenshotAs(target);
    }

    @Override
    public String toString() {
        // Returns the given name rather than anything from the page, so logging never triggers a
        // lookup.
        return name;
    }
}
