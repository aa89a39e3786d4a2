package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.base.UIElement;
import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.util.driverManager.DriverManager;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

/**
 * The elements matching a locator, looked up on first use (inside the parent when there is one)
 * and kept from then on. Items are built as the given type when read.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LazyList<T extends UIElement> extends AbstractList<T> {
    private final Class<T> type;
    private final Locator locator;
    private final LazyWebElement parent;
    // Null until the first lookup and fixed after it, so later page changes are not seen by size
    // or get.
    private List<WebElement> elements;

    public LazyList(Class<T> type, Locator locator, LazyWebElement parent) {
        this(type, locator, parent, null);
    }

    /**
     * @param elements the elements already found, or null to look them up on first use
     */
    public LazyList(Class<T> type, Locator locator, LazyWebElement parent, List<WebElement> elements) {
        this.type = type;
        this.locator = locator;
        this.parent = parent;
        this.elements = elements;
    }

    /**
     * The first By that matches anything gives the list; none matching gives an empty list.
     */
    private List<WebElement> getElements() {
        if (elements == null) {
            SearchContext context = parent != null ? parent : DriverManager.getDriver();
            // Set before the search so that, when no By matches, the empty result is kept and not
            // searched for again.
            elements = Collections.emptyList();
            for (By by : locator.getBys()) {
                try {
                    List<WebElement> found = context.findElements(by);
                    // An empty result moves on to the next By. Only the first non-empty result is
                    // kept; later Bys are never merged in.
                    if (!found.isEmpty()) {
                        elements = found;
                        break;
                    }
                } catch (NoSuchElementException e) {
                    // try the next By
                }
            }
        }
        return elements;
    }

    @Override
    public T get(int index) {
        // The found element and its index are both passed, so the item can be looked up again at
        // the same position inside the parent. The third item is named "<locator>[2]". An index
        // out of range throws from List.get.
        LazyWebElement element = new LazyWebElement(getElements().get(index), locator, parent, index,
                String.format("%s[%d]", locator, index));
        try {
            // Component types are wrapped in a ContainerElement through the factory, as in
            // BaseComponent.getChild.
            if (BaseComponent.class.isAssignableFrom(type)) {
                return (T) ComponentFactory.createWithParent((Class) type, new ContainerElement(element));
            }
            return type.getConstructor(LazyWebElement.class).newInstance(element);
        } catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException(String.format("Unable to create list item of type [%s].", type.getSimpleName()), e);
        }
    }

    @Override
    public int size() {
        // The first call to size or get triggers the lookup.
        return getElements().size();
    }
}
