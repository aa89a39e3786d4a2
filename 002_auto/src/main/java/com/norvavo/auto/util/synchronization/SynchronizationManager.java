package com.norvavo.auto.util.synchronization;

import com.norvavo.auto.exceptions.ElementNotFoundException;
import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;

import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Wait;

/**
 * The class that manages waits.
 *
 */
public class SynchronizationManager<T extends WebDriver> {

    private Wait<T> wait;
    private static Logger logger = LogManager.getLogger(SynchronizationManager.class);
    private T driver;

    /**
     * Max period to wait.
     */
    public static final class MAXWAIT {

        /**
         * The value is in seconds and static, so it is shared by every SynchronizationManager in
         * the JVM. It is also used in log messages, which can disagree with the timeout of a
         * custom Wait passed to the constructor.
         */
        private static int maxWait = 10;

        /**
         * Max wait set in seconds
         *
         * @param wait Sets the max wait time.
         */
        public static void setMaxWait(int wait) {
            // No range check is made. Zero or negative values go straight into Duration.ofSeconds
            // in defaultWait.
            MAXWAIT.maxWait = wait;
        }

        /**
         * Gets the max wait time in seconds.
         *
         * @return The max wait time in seconds.
         */
        public static int getMaxWait() {
            return MAXWAIT.maxWait;
        }
    }

    /**
     * Poller to Check current state.
     */
    public static final class POLLINGINTERVAL {

        /**
         * The polling interval is in seconds and static, shared like the max wait. The default of
         * 1 means the condition is checked about once per second, so with a 10s max wait there are
         * roughly ten attempts.
         */
        private static int pollingInterval = 1;

        /**
         * Sets the polling time in seconds.
         *
         * @param interval The polling time in seconds.
         */
        public static void setMaxPollInterval(int interval) {
            // No range check is made. The value is used as the FluentWait polling duration the
            // next time a manager is constructed.
            POLLINGINTERVAL.pollingInterval = interval;
        }

        /**
         * Gets the polling time in seconds.
         *
         * @return The polling time.
         */
        public static int getMaxPollingInterval() {
            return POLLINGINTERVAL.pollingInterval;
        }

    }

    /**
     * Synchronization Manager ctor used to define default behavior for polling.
     *
     * @param webDriver The instance of the WebDriver.
     */
    public SynchronizationManager(T webDriver) {
        driver = webDriver;
        // With a null driver no wait is built. Every wait method then throws NullPointerException
        // when it calls wait.until, unless the two-argument constructor supplies a wait.
        if (webDriver == null) {
            wait = null;
        } else {
            wait = defaultWait();
        }
    }

    /**
     * Synchronization manager ctor to allow clients to pass in their own Wait object for polling.
     *
     * @param driver A generic Selenium Web Driver.
     * @param wait   An object of type Wait used to determine how long execution should block.
     */
    public SynchronizationManager(T driver, Wait<T> wait) {
        // The chained constructor first builds a default FluentWait when the driver is non-null,
        // and that wait is then replaced by the caller's wait. A null wait passed here leaves the
        // manager with no usable wait.
        this(driver);
        this.wait = wait;
    }

    /**
     * Initialize a {@link org.openqa.selenium.support.ui.FluentWait} with the maximum timeout, polling interval, and
     * ignored exceptions.
     *
     * @return An instance of a FluentWait with the timeout specified with the {@link MAXWAIT} class and the
     *         polling specified with the {@link POLLINGINTERVAL}. Default exception: {@link org.openqa.selenium.NoSuchElementException}.
     */
    private Wait<T> defaultWait() {
        // The timeout and polling values are read from the static MAXWAIT and POLLINGINTERVAL
        // settings when this is called, which is only at construction. Changing those settings
        // later has no effect on managers that already exist.
        return new FluentWait<>(driver)
                .withTimeout(Duration.ofSeconds(MAXWAIT.getMaxWait()))
                .pollingEvery(Duration.ofSeconds(POLLINGINTERVAL.getMaxPollingInterval()))
                .ignoring(NoSuchElementException.class);
    }

    /**
     * Waits until the element is present in the DOM.
     *
     * @param element The element to wait for.
     * @return Element when present.
     */
    public WebElement waitUntilElementPresent(BaseElement element) {
        return waitUntilElementPresent(element.getElementLocator());
    }

    /**
     * Waits until the element is present in the DOM.
     *
     * @param element The element to wait for.
     * @return Element when present.
     */
    public WebElement waitUntilElementPresent(ElementLocator element) {
        return waitUntilSomething(
                element,
                "element to be present",
                ExpectedConditions::presenceOfElementLocated);
    }

    /**
     * Waits until the element is present in the DOM.
     *
     * @param locator The locator of the element to wait for.
     * @return Element when present.
     */
    public WebElement waitUntilElementPresent(By locator) {
        logger.debug(String.format("Waiting for [element to be present by locator [%s]] for up to [%ds].", locator, MAXWAIT.getMaxWait()));
        // Only this single By is used, so there is no fallback to other locators.
        return wait.until(ExpectedConditions.presenceOfElementLocated(locator));
    }

    /**
     * Waits until the element is not present in the DOM.
     *
     * @param element The element to wait for.
     * @return True when the element is not present.
     */
    public boolean waitUntilElementNotPresent(BaseElement element) {
        // Only the default locator is checked. Fallback locators in the ElementLocator are ignored
        // for "not present" checks.
        return waitUntilElementNotPresent(element.getElementLocator().getDefaultLocator());
    }

    /**
     * Waits until the element is not present in the DOM.
     *
     * @param element The element to wait for.
     * @return True when the element is no longer present.
     */
    public boolean waitUntilElementNotPresent(ElementLocator element) {
        return waitUntilElementNotPresent(element.getDefaultLocator());
    }

    /**
     * Waits until the element appears and then disappears.
     *
     * @param locator The locator of the element to wait for.
     * @return True when the element is no longer present.
     */
    public boolean waitUntilElementToAppearAndDisappear(By locator) {
        // The element has to become visible first; only then is its absence awaited.
        wait.until(ExpectedConditions.visibilityOfElementLocated(locator));
        return waitUntilElementNotPresent(locator);
    }

    /**
     * Waits until the element appears and then disappears.
     *
     * @param element The element to wait for.
     * @return True when the element is no longer present.
     */
    public boolean waitUntilElementToAppearAndDisappear(BaseElement element) {
        logger.debug("Waiting for [{}] element with locator [{}] to appear and disappear.",
                element.getElementLocator().getDescription(), element.getElementLocator().getAllLocatorsAsString());
        // As with the By overload, the default locator has to appear and then disappear. The log
        // line is the only difference.
        return waitUntilElementToAppearAndDisappear(element.getElementLocator().getDefaultLocator());
    }

    /**
     * Waits until the element appears and then disappears.
     *
     * @param element The element to wait for.
     * @return True when the element is no longer present.
     */
    public boolean waitUntilElementToAppearAndDisappear(ElementLocator element) {
        return waitUntilElementToAppearAndDisappear(element.getDefaultLocator());
    }

    /**
     * Waits until the element is not present in the DOM.
     *
     * @param locator The locator of the element to wait for.
     * @return True when the element is no longer present.
     */
    public boolean waitUntilElementNotPresent(By locator) {
        logger.debug("Waiting for [element to not be present by locator [{}]] for up to [{}s].", locator, SynchronizationManager.MAXWAIT.getMaxWait());
        // invisibilityOfElementLocated is satisfied both when the element is missing and when it
        // is present but hidden. "Not present" here therefore also accepts a hidden element.
        return wait.until(ExpectedConditions.invisibilityOfElementLocated(locator));
    }

    /**
     * Waits until a known element is visible.
     *
     * @param element The element to wait for.
     * @return Element when visible.
     */
    public WebElement waitUntilElementVisible(WebElement element) {
        logger.debug("Waiting for [element to be visible] on element [{}] for up to [{}s].", element.toString(), SynchronizationManager.MAXWAIT.getMaxWait());
        // The element is already resolved, so a stale reference is not re-located by this wait.
        return wait.until(ExpectedConditions.visibilityOf(element));
    }

    /**
     * Waits until an element is visible.
     *
     * @param element The locator of the element to wait for.
     * @return Element when visible.
     */
    public WebElement waitUntilElementVisible(ElementLocator element) {
        return waitUntilSomething(
                element,
                "element to be visible",
                ExpectedConditions::visibilityOfElementLocated);
    }

    /**
     * Waits until an element is not visible.
     *
     * @param element The locator of the element to wait for.
     * @return True when the element is not visible.
     */
    public boolean waitUntilElementNotVisible(ElementLocator element) {
        logger.debug("Waiting for [element not to be visible] by locator [{}] for up to [{}s].",
                element.toString().replace('\n', ' '), SynchronizationManager.MAXWAIT.getMaxWait());
        // Only the default locator is used. The newlines in the locator text are replaced so the
        // log entry stays on one line.
        return wait.until(ExpectedConditions.invisibilityOfElementLocated(element.getDefaultLocator()));
    }

    /**
     * Waits until an element attribute value is equal to the value passed in.
     *
     * @param element    The element containing the attribute value.
     * @param attribute  The attribute to wait for.
     * @param attrValue  The value of the attribute to wait for.
     * @return True when the value of the attribute equals the attrValue.
     */
    public boolean waitUntilElementAttributeValueEquals(WebElement element, String attribute, String attrValue) {
        // The attribute and value are concatenated into the message, so any braces in them would
        // be taken as logging placeholders.
        logger.debug("Waiting for element attribute [" + attribute + "] to appear with exact value [" + attrValue
                + "] on element {} for up to [{}s].", element.toString(), SynchronizationManager.MAXWAIT.getMaxWait());
        return wait.until(ExpectedConditions.attributeToBe(element, attribute, attrValue));
    }

    /**
     * Waits until the value of an element attribute contains the value passed in.
     *
     * @param element    The element containing the attribute value.
     * @param attribute  The attribute name to wait for.
     * @param attrValue  The value to look for in the attribute.
     * @return True when the attribute value contains attrValue.
     */
    public boolean waitUntilElementAttributeValueContainsValue(WebElement element, String attribute, String attrValue) {
        logger.debug("Waiting for element attribute [" + attribute + "] to contain value [" + attrValue
                + "] on element {} for up to [{}s].", element.toString(), SynchronizationManager.MAXWAIT.getMaxWait());
        return wait.until(ExpectedConditions.attributeContains(element, attribute, attrValue));
    }

    /**
     * Waits for an attribute to exist on an element.
     *
     * @param element   The element containing the attribute value.
     * @param attribute The attribute to wait for.
     * @return True when the attribute exists.
     */
    public boolean waitUntilElementAttributeAppears(WebElement element, String attribute) {
        logger.debug("Waiting for element attribute [" + attribute + "] value to appear by element on element {} for up to [{}s].", element.toString(), SynchronizationManager.MAXWAIT.getMaxWait());
        return wait.until(ExpectedConditions.attributeToBeNotEmpty(element, attribute));
    }

    /**
     * Waits for an attribute to exist on an element.
     *
     * @param element   The element containing the attribute value.
     * @param attribute The attribute to wait for.
     * @return True when the attribute exists.
     */
    public boolean waitUntilElementAttributeAppears(ElementLocator element, String attribute) {
        // The element is located first, using fallback locators, and then a second full wait runs
        // on the attribute. The total wait can therefore exceed the max wait.
        WebElement webElement = waitUntilSomething(
                element,
                String.format("element attribute value to appear for [{%s}] for up to [%ds]", attribute, SynchronizationManager.MAXWAIT.getMaxWait()),
                ExpectedConditions::presenceOfElementLocated);
        return wait.until(ExpectedConditions.attributeToBeNotEmpty(webElement, attribute));
    }

    /**
     * Waits for the text to be present in a specified element.
     * <p>
     * NOTE: this is element-specific
     *
     * @param element The element to wait for.
     * @param text    The text to wait for.
     * @return True when the text is present in the element being searched for.
     */
    public boolean waitUntilElementTextAppears(ElementLocator element, String text) {
        return waitUntilSomething(
                element,
                "element text [" + text + "] to appear",
                locatorStrategy -> ExpectedConditions.textToBePresentInElementLocated(locatorStrategy, text));
    }

    /**
     * Waits for the text to be hidden (no longer being displayed).
     * <p>
     * NOTE: this is element-specific
     *
     * @param element The element containing the text in question.
     * @param text    The text to wait for.
     * @return True when the element with the text is not visible.
     */
    public boolean waitUntilElementVisibleWithText(ElementLocator element, String text) {
        // Despite the method name, this waits for the element with this text to become invisible
        // or absent.
        return waitUntilSomething(
                element,
                "element text [" + text + "] to disappear",
                loc -> ExpectedConditions.invisibilityOfElementWithText(loc, text));
    }

    /**
     * Waits until an element is clickable.
     *
     * @param webElement The element to wait for.
     * @return The element once it is clickable.
     */
    public WebElement waitUntilElementClickable(BaseElement webElement) {
        logger.info("Waiting for [element to be clickable] on [{}] for up to [{}s].", webElement.toString(), SynchronizationManager.MAXWAIT.getMaxWait());
        // getWebElement resolves the element before the wait starts, so a failure to find it is
        // not retried by this wait.
        return wait.until(ExpectedConditions.elementToBeClickable(webElement.getWebElement()));
    }

    /**
     * Waits until an element is clickable.
     *
     * @param webElement The element locator to wait for.
     * @return The element once it is clickable.
     */
    public WebElement waitUntilElementClickable(ElementLocator webElement) {
        return waitUntilSomething(
                webElement,
                "element to be clickable",
                ExpectedConditions::elementToBeClickable);
    }

    /**
     * Waits for an alert to be present.
     *
     * @return An instance of an {@link Alert} object.
     */
    public Alert waitUntilAlertPresent() {
        logger.debug("Waiting for [alert to appear] for up to [{}s].", SynchronizationManager.MAXWAIT.getMaxWait());
        return wait.until(ExpectedConditions.alertIsPresent());
    }

    /**
     * Waits until the javascript returns a value.
     *
     * @param javascript The javascript to execute.
     * @return The value returned by the javascript.
     */
    public Object waitUntilJsReturnsValue(String javascript) {
        logger.debug("Waiting for [javascript to return value] for up to [{}s].", SynchronizationManager.MAXWAIT.getMaxWait());
        return wait.until(ExpectedConditions.jsReturnsValue(javascript));
    }

    /**
     * Waits until the javascript returns true.
     *
     * @param javascript The javascript to execute.
     * @return True when the javascript returns true.
     */
    public boolean waitUntilJsReturnsTrue(String javascript) {
        logger.debug("Waiting for [javascript to return true] for up to [{}s].", SynchronizationManager.MAXWAIT.getMaxWait());
        // The lambda ignores its webDriver argument and uses the stored driver, which must
        // implement JavascriptExecutor. A script that returns null, or returns false, makes the
        // wait keep polling until it times out. A non-Boolean result throws ClassCastException.
        return wait.until((Function<WebDriver, Boolean>) webDriver -> {
            JavascriptExecutor js = (JavascriptExecutor) driver;
            return (Boolean) js.executeScript(javascript);
        });
    }

    /**
     * Waits for all element present on the DOM of a page and visible. Visibility means that the element is not only
     * displayed but also has a height and width that is greater than 0.
     *
     * @param elementList The element list.
     * @return List of WebElements when present.
     */
    public List<WebElement> waitUntilAllElementsVisible(List<WebElement> elementList) {
        logger.debug("Waiting for [multiple elements to be visible]. Elements {} for up to [{}s].", elementList, SynchronizationManager.MAXWAIT.getMaxWait());
        // An empty list makes visibilityOfAllElements succeed at once.
        return wait.until(ExpectedConditions.visibilityOfAllElements(elementList));
    }

    /**
     * Waits for all elements matching the locator to be visible.
     *
     * @param element The element list locator.
     * @return List of WebElements when visible.
     */
    public List<WebElement> waitUntilAllElementsVisible(ElementLocator element) {
        return waitUntilSomething(
                element,
                " visibility of multiple elements",
                ExpectedConditions::visibilityOfAllElementsLocatedBy);
    }

    /**
     * Wait for a precondition on an elements locator.
     *
     * @param locator                     An element locator.
     * @param thingToWaitForDescription   Description of what you're waiting for.
     * @param waitFn                      A function that tests the locator.
     * @param <F>                         Expected return type of the function.
     * @return                            Return value of the function.
     * @throws ElementNotFoundException   Indicates no locator in the list could be found.
     */
    <F> F waitUntilSomething(ElementLocator locator, String thingToWaitForDescription,
                                             Function<By, Function<? super T, F>> waitFn) {
        logger.debug(String.format("Waiting for [%s] with locator [%s].  Wait duration [%ds].",
                thingToWaitForDescription, locator.getAllLocatorsAsString(),
                MAXWAIT.getMaxWait()));

        // Tries each locator from getAllLocators in order and returns the first result the wait
        // produces. A locator that times out or is not found is logged and the next one is tried,
        // so the worst-case block is the max wait multiplied by the number of locators. For
        // example, a 10s max wait with three locators can block for about 30s before failing.
        for (Iterator<By> iter = Arrays.asList(locator.getAllLocators()).iterator(); iter.hasNext();) {
            By locatorStrategy = iter.next();
            try {
                // The wait object decides the timeout and polling. With the default wait,
                // NoSuchElementException is ignored while polling, so failures here normally
                // surface as TimeoutException.
                return wait.until(waitFn.apply(locatorStrategy));
            } catch (NoSuchElementException e) {
                // Both caught failures only log and fall through to the fallback check below.
                // Nothing is rethrown for a single locator.
                logger.error(String.format("Couldn't find element with locator [%s].", locatorStrategy.toString()));
            } catch (TimeoutException e) {
                logger.error(String.format("Timed out looking for element with locator [%s].", locatorStrategy.toString()));
            }

            if (iter.hasNext()) {
                logger.warn("Attempt to find element using locator " + locatorStrategy + " failed, switching to fallback locator");
            } else {
                logger.error(String.format("Locator [%s] could not be found and no remaining fallbacks.", locatorStrategy.toString()));
            }
        }

        // Reached only when every locator failed, or when getAllLocators is empty, in which case
        // no wait happens at all. Exceptions other than NoSuchElementException and
        // TimeoutException are not caught here and skip the remaining fallbacks.
        throw new ElementNotFoundException(locator);
    }

    /**
     * Waiting for either one of two elements to appear on the DOM.
     *
     * @param element1 Instance of the first element to wait for.
     * @param element2 Instance of the second element to wait for.
     * @return True when either element is visible.
     */
    public boolean waitUntilOneOfTwoElementsAppears(WebElement element1, WebElement element2) {
        logger.debug("Waiting for [one of two elements to appear] for up to [{}s].", SynchronizationManager.MAXWAIT.getMaxWait());
        return wait.until(ExpectedConditions.or(
                ExpectedConditions.visibilityOf(element1),
                ExpectedConditions.visibilityOf(element2)
        ));
    }

    /**
     * Waiting for either one of two elements to appear on the DOM.
     *
     * @param locator1 The first element to wait for.
     * @param locator2 The second element to wait for.
     * @return True when either element is visible.
     */
    public boolean waitUntilOneOfTwoElementsAppears(ElementLocator locator1, ElementLocator locator2) {
        logger.debug("Waiting for [one of two elements to appear] by locator. Using [{}] and [{}] for up to [{}s].", locator1, locator2, SynchronizationManager.MAXWAIT.getMaxWait());
        // Only the default locator of each ElementLocator is checked. The wait succeeds as soon as
        // either element is visible.
        return wait.until(ExpectedConditions.or(
                ExpectedConditions.visibilityOfElementLocated(locator1.getDefaultLocator()),
                ExpectedConditions.visibilityOfElementLocated(locator2.getDefaultLocator())
        ));
    }

    /**
     * Sleep method to sleep a thread.
     *
     * @param millis The amount of time in milleseconds to wait.
     */
    public void sleep(long millis) {
        try {
            // An interrupt is logged and swallowed, and the thread's interrupted flag is not
            // restored. The sleep may therefore end early with no indication to the caller.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            logger.error("Sleep failed.", e);
        }
    }

}
