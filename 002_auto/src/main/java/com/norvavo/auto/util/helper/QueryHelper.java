package com.norvavo.auto.util.helper;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyList;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.pageobjectmodel.factory.Locator;
import com.norvavo.auto.util.driverManager.DriverManager;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Helper class that can be used to dynamically retrieve elements
 */
public class QueryHelper {

    private QueryHelper() {
    }

    /**
     * Finds the first element represented by By and converts it to the specified type
     *
     * @param locator Locator that contains the By used to create web elements
     * @param type CLass to create new type object, must use {@link BaseElement} Constructor {@link LazyWebElement}
     * @param <T> The type of {@link BaseElement} to be returned
     * @return The {@link BaseElement} of type type with the required functionality
     */
    public static <T extends BaseElement> T findElement(Locator locator, Class<T> type) {
        // Only the first By of the locator is used; any other Bys are ignored here, and a locator
        // with no Bys throws IndexOutOfBoundsException.
        By by = locator.getBys().get(0);

        // The element is looked up now, not lazily, so a missing element throws here from the
        // driver.
        WebElement underlying = DriverManager.getDriver().findElement(by);
        // The name is the By in brackets, for example "[By.id: login]".
        LazyWebElement lazy = new LazyWebElement(underlying, locator, null, null, "[" + by + "]");

        try {
            // The type needs a public constructor taking exactly one LazyWebElement, otherwise the
            // lookup fails.
            return type.getConstructor(LazyWebElement.class).newInstance(lazy);
        } catch(ReflectiveOperationException e) {
            // The reflective cause is dropped, so a constructor that throws shows up only as this
            // message.
            throw new UnsupportedOperationException(String.format("Cannot find element with type [%s].", type.getSimpleName()));
        }
    }

    /**
     * Finds the first element represented by By and converts it to a ContainerElement
     *
     * @param locator Locator that contains the By used to create web elements
     * @return THe {@link ContainerElement} with the required functionality
     */
    public static ContainerElement findElement(Locator locator) {
        return findElement(locator, ContainerElement.class);
    }

    /**
     * Finds the first element represented by By and converts it to the specified type
     *
     * @param by A descriptor used to find a specific element
     * @param type CLass to create new type object, must use {@link BaseElement} Constructor {@link LazyWebElement}
     * @param <T> The type of {@link BaseElement} to be returned
     * @return The {@link BaseElement} with the required functionality
     */
    public static <T extends BaseElement> T findElement(By by, Class<T> type) {
        return findElement(new Locator(by), type);
    }

    /**
     * Finds the first element represented by By and converts it to ContainerElement
     *
     * @param by A descriptor used to find a specific element
     * @return The {@link ContainerElement} with the required functionality
     */
    public static ContainerElement findElement(By by) {
        return findElement(new Locator(by), ContainerElement.class);
    }

    /**
     * Finds elements represented by By and converts them to type list
     *
     * @param locator Locator that contains the By used to create web elements
     * @param type CLass to create new type object, must use {@link BaseElement} Constructor {@link LazyWebElement}
     * @param <T> The type of {@link BaseElement} to be returned
     * @return A list of type {@link BaseElement} with the required functionality
     */
    public static <T extends BaseElement> List<T> findElements(Locator locator, Class<T> type) {
        // As with findElement, only the first By is used, and a locator with no Bys throws
        // IndexOutOfBoundsException.
        By by = locator.getBys().get(0);

        // Unlike findElement, no match gives an empty list rather than an exception.
        List<WebElement> underlying = DriverManager.getDriver().findElements(by);
        // The elements already found are handed to the list, which builds each one as the given
        // type.
        return new LazyList<>(type, locator, null, underlying);
    }

    /**
     * Finds elements represented by By and converts them to ContainerElement list
     *
     * @param locator Locator that contains the By used to create web elements
     * @return A list of {@link ContainerElement} with the required functionality
     */
    public static List<ContainerElement> findElements(Locator locator) {
        return findElements(locator, ContainerElement.class);
    }

    /**
     * Finds elements represented by By and converts them to type list
     *
     * @param by A descriptor used to find a specific element
     * @param type CLass to create new type object, must use {@link BaseElement} Constructor {@link LazyWebElement}
     * @param <T> The type of {@link BaseElement} to be referenced
     * @return A list of type {@link BaseElement} with the required functionality
     */
    public static <T extends BaseElement> List<T> findElements(By by, Class<T> type) {
        return findElements(new Locator(by), type);
    }

    /**
     * Finds elements represented by By and converts them to ContainerElement list
     *
     * @param by A descriptor used to find a specific element
     * @return A list of {@link ContainerElement} with the required functionality
     */
    public static List<ContainerElement> findElements(By by) {
        return findElements(new Locator(by), ContainerElement.class);
    }

    /**
     * Returns the number of elements found on a page
     *
     * @param locator Locator that contains the By used to create web elements
     * @return Number of elements found
     */
    public static int elementCount(Locator locator) {
        // Zero when nothing matches. Each call runs a fresh search against the current page.
        return QueryHelper.findElements(locator).size();
    }

    /**
     * Returns the number of elements found on a page
     *
     * @param by A descriptor used to find a specific element
     * @return Number of elements found
     */
    public static int elementCount(By by) {
        return QueryHelper.findElements(by).size();
    }
}
