package com.norvavo.auto.util.helper;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyList;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.pageobjectmodel.factory.Locator;
import com.norvavo.auto.util.driverManager.DriverManager;

import java.time.Duration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Wait;

/**
 * Static helper for explicit waits. Timeout and polling interval are shared static settings, so a
 * change made through a setter applies to every later wait on every thread. The driver is looked
 * up through DriverManager on each call, never stored here.
 */
public class SyncHelper {

    private static Logger logger = LogManager.getLogger();
    /**
     * Default upper bound for every default wait. It can be replaced through setTimeout.
     */
    private static Duration timeout = Duration.ofSeconds(10);
    /**
     * Default gap between condition checks. Together with the 10 s timeout this gives about ten
     * checks per wait.
     */
    private static Duration pollingInterval = Duration.ofSeconds(1);

    private SyncHelper() {

    }

    /**
     * Affects every later default wait across the whole process.
     */
    public static void setTimeout(Duration duration) {
        timeout = duration;
    }

    public static void setTimeout(int seconds) {
        setTimeout(Duration.ofSeconds(seconds));
    }

    /**
     * Returns the shared value used by getDefaultWait.
     */
    public static Duration getTimeout() {
        return timeout;
    }

    /**
     * A larger interval lowers driver traffic but can add up to one interval of delay after the
     * condition is met.
     */
    public static void setPollingInterval(Duration duration) {
        pollingInterval = duration;
    }

    public static void setPollingInterval(int seconds) {
        setPollingInterval(Duration.ofSeconds(seconds));
    }

    public static Duration getPollingInterval() {
        return pollingInterval;
    }

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early; it is logged and the flag is set again for the
            // caller.
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            logger.error("Sleep failed.", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns a fluent wait that ignores NoSuchElementException and WebDriverException on each
     * polling interval. This can be used to wait for a specific expected condition to become "true".
     * If a validation fails, consider throwing an AssertionError which will fail immediately
     * without retrying until the timeout is reached.
     *
     * @param timeout the timeout value.
     * @param pollingInterval how often the driver will poll to check if the expected condition has been verified.
     * @return a fluent wait to be used to wait for an expected condition to become "true".
     */
    public static Wait<WebDriver> getWait(Duration timeout, Duration pollingInterval) {
        // WebDriverException is the parent of NoSuchElementException in Selenium, so any driver
        // error raised while polling is swallowed and retried until the timeout. When the timeout
        // ends, until() throws a TimeoutException instead of returning false.
        return new FluentWait<>(DriverManager.getDriver())
                .withTimeout(timeout)
                .pollingEvery(pollingInterval)
                .ignoring(NoSuchElementException.class)
                .ignoring(WebDriverException.class);
    }

    /**
     * Returns a fluent wait that ignores NoSuchElementException and WebDriverException on each
     * polling interval. This can be used to wait for a specific expected condition to become "true".
     * If a validation fails, consider throwing an AssertionError which will fail immediately
     * without retrying until the timeout is reached.
     *
     * @return a fluent wait to be used to wait for an expected condition to become "true".
     */
    public static Wait<WebDriver> getDefaultWait() {
        // Reads the static fields at call time, so a setTimeout or setPollingInterval call affects
        // only waits created after it. With the defaults of 10 s and 1 s, a condition is checked
        // roughly ten times before the wait gives up.
        return getWait(timeout, pollingInterval);
    }

    /**
     * Returns an element once it is present on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return the element once it is present.
     */
    public static <T extends BaseElement> T waitUntilElementPresent(By by, Class<T> type) {
        logger.info(String.format("Waiting for element to be present. Locator [%s].", by));

        WebElement webElement = getDefaultWait().until(ExpectedConditions.presenceOfElementLocated(by));
        // Wraps the element already found, together with a single-By locator built from the same
        // By. The bracketed locator text serves as the element's display name.
        LazyWebElement lazyWebElement = new LazyWebElement(webElement, new Locator(by), null, null, "[" + by + "]");

        T element;
        try {
            // The target type must have a public constructor that takes exactly one
            // LazyWebElement. Any type without one fails here with UnsupportedOperationException,
            // after the wait has already succeeded.
            element = type.getConstructor(LazyWebElement.class).newInstance(lazyWebElement);
        }
        catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException(String.format("Cannot create element of type [%s].", type.getSimpleName()));
        }

        return element;
    }

    /**
     * Returns an element once it is present on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return the element once it is present.
     */
    public static <T extends BaseElement> T waitUntilElementPresent(Locator locator, Class<T> type) {
        // Only the first By of the locator is used. Any further Bys play no part in the wait.
        return waitUntilElementPresent(locator.getBys().get(0), type);
    }

    /**
     * Returns a generic element once it is present on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return the generic element once it is present.
     */
    public static ContainerElement waitUntilElementPresent(Locator locator) {
        return waitUntilElementPresent(locator, ContainerElement.class);
    }

    /**
     * Returns a generic element once it is present on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return the generic element once it is present.
     */
    public static ContainerElement waitUntilElementPresent(By by) {
        return waitUntilElementPresent(by, ContainerElement.class);
    }

    /**
     * Returns an element once it is present on the current page.
     *
     * @param element the element to wait for.
     * @return the element once it is present.
     */
    public static <T extends BaseElement> T waitUntilElementPresent(T element) {
        // The element returned by the inner call is dropped. The caller gets back the same
        // instance it passed in, not a freshly wrapped one.
        waitUntilElementPresent(element.getLocator());
        return element;
    }

    /**
     * Returns once an element is no longer present on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return whether the element is no longer present (always {@code true}).
     */
    public static boolean waitUntilElementNotPresent(By by) {
        logger.info(String.format("Waiting for element to not be present. Locator [%s].", by));

        WebElement element;
        try {
            // Checks once, without waiting. If nothing matches right now, the method returns true
            // at once, even if the element would appear a moment later.
            element = DriverManager.getDriver().findElement(by);
        }
        catch (NoSuchElementException e) {
            return true;
        }

        // Waits for this particular element instance to go stale. If the page replaces it with a
        // new element that matches the same locator, the wait still succeeds.
        return getDefaultWait().until(ExpectedConditions.stalenessOf(element));
    }

    /**
     * Returns once an element is no longer present on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return whether the element is no longer present (always {@code true}).
     */
    public static boolean waitUntilElementNotPresent(Locator locator) {
        return waitUntilElementNotPresent(locator.getBys().get(0));
    }

    /**
     * Returns once an element is no longer present on the current page.
     *
     * @param element the element to wait on.
     * @return whether the element is no longer present (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementNotPresent(T element) {
        return waitUntilElementNotPresent(element.getLocator());
    }

    /**
     * Returns once all elements matching a locator are present on the current page.
     *
     * @param by the locator for the elements, as defined by {@link By}.
     * @return the lazy loading list of elements.
     */
    public static <T extends BaseElement> List<T> waitUntilElementsPresent(By by, Class<T> type) {
        logger.info(String.format("Waiting for elements to be present. Locator [%s].", by));
        // This condition is met as soon as at least one element matches. The list holds whatever
        // elements matched on that poll, so elements that load later are not included.
        List<WebElement> webElements = getDefaultWait().until(ExpectedConditions.presenceOfAllElementsLocatedBy(by));
        // LazyList is built as a raw type, so the element type is not checked at compile time. The
        // list is backed by the elements already found and by the single-By locator.
        return new LazyList(type, new Locator(by), null, webElements);
    }

    /**
     * Returns once all elements matching a locator are present on the current page.
     *
     * @param locator the locator for the elements, as defined by {@link Locator}.
     * @return the lazy loading list of elements.
     */
    public static <T extends BaseElement> List<T> waitUntilElementsPresent(Locator locator, Class<T> type) {
        return waitUntilElementsPresent(locator.getBys().get(0), type);
    }

    /**
     * Returns once all generic elements matching a locator are present on the current page.
     *
     * @param locator the locator for the elements, as defined by {@link Locator}.
     * @return the lazy loading list of generic elements.
     */
    public static List<ContainerElement> waitUntilElementsPresent(Locator locator) {
        return waitUntilElementsPresent(locator, ContainerElement.class);
    }

    /**
     * Returns once all generic elements matching a locator are present on the current page.
     *
     * @param by the locator for the elements, as defined by {@link By}.
     * @return the lazy loading list of generic elements.
     */
    public static List<ContainerElement> waitUntilElementsPresent(By by) {
        return waitUntilElementsPresent(by, ContainerElement.class);
    }

    /**
     * Returns once all elements in the collection are present on the current page.
     *
     * @param elements the collection of elements.
     * @return the collection of elements.
     */
    public static <T extends BaseElement> List<T> waitUntilElementsPresent(List<T> elements) {
        // Elements are awaited one after another, and each one gets the full timeout. With 3
        // elements and the 10 s default, the call can take up to 30 s.
        for (T element : elements) {
            waitUntilElementPresent(element);
        }
        return elements;
    }

    /**
     * Returns once all elements in the collection are no longer present on the current page.
     *
     * @param elements the collection of elements.
     * @return whether the elements are no longer present (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementsNotPresent(List<T> elements) {
        // Runs in sequence, like the presence variant, so the worst case is the number of elements
        // times the timeout. Each element that is already absent returns at once.
        for (T element : elements) {
            waitUntilElementNotPresent(element);
        }
        return true;
    }

    /**
     * Returns an element once it is visible on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return the element once it is visible.
     */
    public static <T extends BaseElement> T waitUntilElementVisible(By by, Class<T> type) {
        logger.info(String.format("Waiting for element to be visible. Locator [%s].", by));

        WebElement webElement = getDefaultWait().until(ExpectedConditions.visibilityOfElementLocated(by));
        LazyWebElement lazyWebElement = new LazyWebElement(webElement, new Locator(by), null, null, "[" + by + "]");

        T element;
        try {
            element = type.getConstructor(LazyWebElement.class).newInstance(lazyWebElement);
        }
        catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException(String.format("Cannot create element of type [%s].", type.getSimpleName()));
        }

        return element;
    }

    /**
     * Returns an element once it is visible on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return the element once it is visible.
     */
    public static <T extends BaseElement> T waitUntilElementVisible(Locator locator, Class<T> type) {
        // Only the first By of the locator is used.
        return waitUntilElementVisible(locator.getBys().get(0), type);
    }

    /**
     * Returns a generic element once it is visible on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return the generic element once it is visible.
     */
    public static ContainerElement waitUntilElementVisible(Locator locator) {
        return waitUntilElementVisible(locator, ContainerElement.class);
    }

    /**
     * Returns a generic element once it is visible on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return the generic element once it is visible.
     */
    public static ContainerElement waitUntilElementVisible(By by) {
        return waitUntilElementVisible(by, ContainerElement.class);
    }

    /**
     * Returns an element once it is visible.
     *
     * @param element the element to wait for.
     * @return the element once it is visible.
     */
    public static <T extends BaseElement> T waitUntilElementVisible(T element) {
        // The element's runtime class is reused to build the result, so that class must have the
        // LazyWebElement constructor. A new instance is returned, not the one passed in.
        return waitUntilElementVisible(element.getLocator(), (Class<T>)element.getClass());
    }

    /**
     * Returns once an element is no longer visible on the current page or is no longer present.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return whether the element is no longer visible (always {@code true}).
     */
    public static boolean waitUntilElementNotVisible(By by) {
        logger.info(String.format("Waiting for element to not be visible. Locator [%s].", by));
        // This condition also counts as met when the element is not present at all. A locator that
        // never matched therefore returns true straight away.
        return getDefaultWait().until(ExpectedConditions.invisibilityOfElementLocated(by));
    }

    /**
     * Returns once an element is no longer visible on the current page or is no longer present.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return whether the element is no longer visible (always {@code true}).
     */
    public static boolean waitUntilElementNotVisible(Locator locator) {
        return waitUntilElementNotVisible(locator.getBys().get(0));
    }

    /**
     * Returns once an element is no longer visible on the current page or is no longer present.
     *
     * @param element the element to wait on.
     * @return whether the element is no longer visible (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementNotVisible(T element) {
        return waitUntilElementNotVisible(element.getLocator());
    }

    /**
     * Returns once an element is no longer present on the current page, after the element has first appeared.
     * If the element does not appear, the method fails after the timeout is reached.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return whether the element is no longer present (always {@code true}).
     */
    public static boolean waitUntilElementAppearsAndDisappears(By by) {
        logger.info(String.format("Waiting for element to appear and disappear. Locator [%s].", by));
        // Presence must come first. Otherwise the not-present check would pass at once before the
        // element had ever shown up.
        waitUntilElementPresent(by);
        // Starts a new lookup after the element appeared. If the element is already gone by then,
        // this returns true without waiting.
        return waitUntilElementNotPresent(by);
    }

    /**
     * Returns once an element is no longer present on the current page, after the element has first appeared.
     * If the element does not appear, the method fails after the timeout is reached.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return whether the element is no longer present (always {@code true}).
     */
    public static boolean waitUntilElementAppearsAndDisappears(Locator locator) {
        return waitUntilElementAppearsAndDisappears(locator.getBys().get(0));
    }

    /**
     * Returns once an element is no longer present on the current page, after the element has first appeared.
     * If the element does not appear, the method fails after the timeout is reached.
     *
     * @param element the element to wait on.
     * @return whether the element is no longer present (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementAppearsAndDisappears(T element) {
        return waitUntilElementAppearsAndDisappears(element.getLocator());
    }

    /**
     * Returns once one of two elements is present and visible on the current page.
     *
     * @param byOne the locator for the first element, as defined by {@link By}.
     * @param byTwo the locator for the second element, as defined by {@link By}.
     * @return whether one of the elements is present and visible.
     */
    public static boolean waitUntilOneOfTwoElementsAppears(By byOne, By byTwo) {
        logger.info(String.format("Waiting for one of two elements to appear. First locator [%s]. Second locator [%s]", byOne, byTwo));
        ExpectedCondition<WebElement> expectedConditionOne = ExpectedConditions.visibilityOfElementLocated(byOne);
        ExpectedCondition<WebElement> expectedConditionTwo = ExpectedConditions.visibilityOfElementLocated(byTwo);
        // Met when either locator has a visible element. The result does not say which one
        // appeared.
        return getDefaultWait().until(ExpectedConditions.or(expectedConditionOne, expectedConditionTwo));
    }

    /**
     * Returns once one of two elements is present and visible on the current page.
     *
     * @param locatorOne the locator for the first element, as defined by {@link Locator}.
     * @param locatorTwo the locator for the second element, as defined by {@link Locator}.
     * @return whether one of the elements is present and visible.
     */
    public static boolean waitUntilOneOfTwoElementsAppears(Locator locatorOne, Locator locatorTwo) {
        // Each locator contributes only its first By.
        return waitUntilOneOfTwoElementsAppears(locatorOne.getBys().get(0), locatorTwo.getBys().get(0));
    }

    /**
     * Returns once one of two elements is present and visible on the current page.
     *
     * @param elementOne the first element to wait for.
     * @param elementTwo the second element to wait for.
     * @return whether one of the elements is present and visible.
     */
    public static <T extends BaseElement> boolean waitUntilOneOfTwoElementsAppears(T elementOne, T elementTwo) {
        return waitUntilOneOfTwoElementsAppears(elementOne.getLocator(), elementTwo.getLocator());
    }

    /**
     * Returns once an element attribute is present (and not empty) on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @param attribute the attribute to check for.
     * @return whether the element attribute is present (always {@code true}).
     */
    public static boolean waitUntilElementAttributeAppears(By by, String attribute) {
        logger.info(String.format("Waiting for element attribute to appear. Locator [%s]. Attribute [%s].", by, attribute));
        // The element is looked up once, outside the wait. If it is absent, findElement throws at
        // once with no retry, and the attribute is then polled on that same element instance.
        WebElement element = DriverManager.getDriver().findElement(by);
        return getDefaultWait().until(ExpectedConditions.attributeToBeNotEmpty(element, attribute));
    }

    /**
     * Returns once an element attribute is present (and not empty) on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @param attribute the attribute to check for.
     * @return whether the element attribute is present (always {@code true}).
     */
    public static boolean waitUntilElementAttributeAppears(Locator locator, String attribute) {
        // Only the first By of the locator is used.
        return waitUntilElementAttributeAppears(locator.getBys().get(0), attribute);
    }

    /**
     * Returns once an element attribute is present (and not empty) on the current page.
     *
     * @param element the element to wait on.
     * @param attribute the attribute to check for.
     * @return whether the element attribute is present (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementAttributeAppears(T element, String attribute) {
        return waitUntilElementAttributeAppears(element.getLocator(), attribute);
    }

    /**
     * Returns once an element attribute is equal to the value.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @param attribute the attribute to check for.
     * @param value the value to check for.
     * @return whether the element attribute is equal to the value (always {@code true}).
     */
    public static boolean waitUntilElementAttributeValueEquals(By by, String attribute, String value) {
        logger.info(String.format("Waiting for element attribute to equal value. Locator [%s]. Attribute [%s]. Value [%s].", by, attribute, value));
        // Unlike the attribute-appears check, this locates the element again on every poll, so a
        // re-rendered element is picked up.
        return getDefaultWait().until(ExpectedConditions.attributeToBe(by, attribute, value));
    }

    /**
     * Returns once an element attribute is equal to the value.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @param attribute the attribute to check for.
     * @param value the value to check for.
     * @return whether the element attribute is equal to the value (always {@code true}).
     */
    public static boolean waitUntilElementAttributeValueEquals(Locator locator, String attribute, String value) {
        return waitUntilElementAttributeValueEquals(locator.getBys().get(0), attribute, value);
    }

    /**
     * Returns once an element attribute is equal to the value.
     *
     * @param element the element to wait on.
     * @param attribute the attribute to check for.
     * @param value the value to check for.
     * @return whether the element attribute is equal to the value (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementAttributeValueEquals(T element, String attribute, String value) {
        return waitUntilElementAttributeValueEquals(element.getLocator(), attribute, value);
    }

    /**
     * Returns once an element attribute contains the value.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @param attribute the attribute to check for.
     * @param value the value to check for.
     * @return whether the element attribute contains the value (always {@code true}).
     */
    public static boolean waitUntilElementAttributeValueContains(By by, String attribute, String value) {
        logger.info(String.format("Waiting for element attribute to contain value. Locator [%s]. Attribute [%s]. Value [%s].", by, attribute, value));
        // Passes when the value is a substring of the attribute, not only on an exact match.
        return getDefaultWait().until(ExpectedConditions.attributeContains(by, attribute, value));
    }

    /**
     * Returns once an element attribute contains the value.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @param attribute the attribute to check for.
     * @param value the value to check for.
     * @return whether the element attribute contains the value (always {@code true}).
     */
    public static boolean waitUntilElementAttributeValueContains(Locator locator, String attribute, String value) {
        return waitUntilElementAttributeValueContains(locator.getBys().get(0), attribute, value);
    }

    /**
     * Returns once an element attribute contains the value.
     *
     * @param element the element to wait on.
     * @param attribute the attribute to check for.
     * @param value the value to check for.
     * @return whether the element attribute contains the value (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementAttributeValueContains(T element, String attribute, String value) {
        return waitUntilElementAttributeValueContains(element.getLocator(), attribute, value);
    }

    /**
     * Returns once an element text is equal to the value.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @param value the value to check for.
     * @return whether the element text is equal to the value (always {@code true}).
     */
    public static boolean waitUntilElementTextEquals(By by, String value) {
        logger.info(String.format("Waiting for element text to equal value. Locator [%s]. Value [%s].", by, value));
        // Requires an exact text match. Use waitUntilElementTextContains when the text only needs
        // to include the value.
        return getDefaultWait().until(ExpectedConditions.textToBe(by, value));
    }

    /**
     * Returns once an element text is equal to the value.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @param value the value to check for.
     * @return whether the element text is equal to the value (always {@code true}).
     */
    public static boolean waitUntilElementTextEquals(Locator locator, String value) {
        return waitUntilElementTextEquals(locator.getBys().get(0), value);
    }

    /**
     * Returns once an element text is equal to the value.
     *
     * @param element the element to wait on.
     * @param value the value to check for.
     * @return whether the element text is equal to the value (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementTextEquals(T element, String value) {
        return waitUntilElementTextEquals(element.getLocator(), value);
    }

    /**
     * Returns once an element text contains the value.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @param value the value to check for.
     * @return whether the element text contains the value (always {@code true}).
     */
    public static boolean waitUntilElementTextContains(By by, String value) {
        logger.info(String.format("Waiting for element text to contain value. Locator [%s]. Value [%s].", by, value));
        // The element is located again on each poll, and the check passes on a substring match.
        return getDefaultWait().until(ExpectedConditions.textToBePresentInElementLocated(by, value));
    }

    /**
     * Returns once an element text contains the value.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @param value the value to check for.
     * @return whether the element text contains the value (always {@code true}).
     */
    public static boolean waitUntilElementTextContains(Locator locator, String value) {
        return waitUntilElementTextContains(locator.getBys().get(0), value);
    }

    /**
     * Returns once an element text contains the value.
     *
     * @param element the element to wait on.
     * @param value the value to check for.
     * @return whether the element text contains the value (always {@code true}).
     */
    public static <T extends BaseElement> boolean waitUntilElementTextContains(T element, String value) {
        return waitUntilElementTextContains(element.getLocator(), value);
    }

    /**
     * Returns an element once it is clickable on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return the element once it is clickable.
     */
    public static <T extends BaseElement> T waitUntilElementClickable(By by, Class<T> type) {
        logger.info(String.format("Waiting for element to be clickable. Locator [%s].", by));

        // Clickable here means visible and enabled. Elements covered by overlays can still pass
        // this check.
        WebElement webElement = getDefaultWait().until(ExpectedConditions.elementToBeClickable(by));
        LazyWebElement lazyWebElement = new LazyWebElement(webElement, new Locator(by), null, null, "[" + by + "]");

        T element;
        try {
            element = type.getConstructor(LazyWebElement.class).newInstance(lazyWebElement);
        }
        catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException(String.format("Cannot create element of type [%s].", type.getSimpleName()));
        }

        return element;
    }


    /**
     * Returns an element once it is clickable on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return the element once it is clickable.
     */
    public static <T extends BaseElement> T waitUntilElementClickable(Locator locator, Class<T> type) {
        return waitUntilElementClickable(locator.getBys().get(0), type);
    }

    /**
     * Returns a generic element once it is clickable on the current page.
     *
     * @param locator the locator for the element, as defined by {@link Locator}.
     * @return the generic element once it is clickable.
     */
    public static ContainerElement waitUntilElementClickable(Locator locator) {
        return waitUntilElementClickable(locator, ContainerElement.class);
    }

    /**
     * Returns a generic element once it is clickable on the current page.
     *
     * @param by the locator for the element, as defined by {@link By}.
     * @return the generic element once it is clickable.
     */
    public static ContainerElement waitUntilElementClickable(By by) {
        return waitUntilElementClickable(by, ContainerElement.class);
    }

    /**
     * Returns an element once it is clickable on the current page.
     *
     * @param element the element to wait for.
     * @return the element once it is clickable.
     */
    public static <T extends BaseElement> T waitUntilElementClickable(T element) {
        return waitUntilElementClickable(element.getLocator(), (Class<T>)element.getClass());
    }

    /**
     * Returns once the alert has appeared and switches to the alert. Requires subsequent
     * accept() or dismiss() statements.
     *
     * @return the alert.
     */
    public static Alert waitUntilAlertPresent() {
        logger.info("Waiting for alert to appear.");
        // This condition switches the driver to the alert before returning it. Later page calls
        // act on the alert until it is accepted or dismissed.
        return getDefaultWait().until(ExpectedConditions.alertIsPresent());
    }

    /**
     * Returns once an expected condition is "true" (meaning it evaluates to {@code true}).
     * If a validation fails, consider throwing an AssertionError which will fail immediately
     * without retrying until the timeout is reached.
     *
     * @param expectedCondition the condition to wait on.
     * @return whether the expected condition was met (always {@code true}).
     */
    public static boolean waitUntilExpectedConditionIsTrue(ExpectedCondition<Boolean> expectedCondition) {
        // A condition that returns false or null keeps the wait polling. Exceptions of a
        // WebDriverException type are retried, while other exceptions, such as AssertionError, end
        // the wait at once.
        return getDefaultWait().until(expectedCondition);
    }

}
