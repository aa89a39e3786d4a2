/*
 * Finds Selenium elements described by a BaseElement by trying each locator of its ElementLocator
 * in order and returning the matches of the first one that finds anything; presence, attribute,
 * text and visibility checks are built on that lookup. A child element is searched inside its
 * parent's WebElement. jQuery locators are the exception: they are rebuilt into one descendant
 * selector chained from the outermost parent and run against the whole driver. Each locator that
 * finds nothing or throws is logged, and in server-side runs it is also reported to the API with
 * the elapsed time, blocking until that report completes.
 */
package com.norvavo.auto.util.query;

import com.norvavo.auto.data.enums.LocatorStrategyType;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.exceptions.ElementNotFoundException;
import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.by.ByExtended;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.LocatorFailedParamDto;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.driverManager.RunUtil;
import com.google.gson.Gson;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;

public class ElementQueryHelper {
    private static Logger logger = LogManager.getLogger(ElementQueryHelper.class);
    private EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
    private DriverManager driverManager = new DriverManager();
    /**
     * Reassigned from AutoApiClient.getClient() on every remote failure report and read nowhere
     * else.
     */
    private AutoApi autoApiClient;
    private WebDriver driver;

    public ElementQueryHelper(WebDriver webDriver) {
        driver = webDriver;
    }

    /**
     * The index picks among the matches of the first locator that found anything; for example,
     * index 2 with two matches fails because 2 <= 2.
     */
    public WebElement findElement(BaseElement element) {
        List<WebElement> elements = findElements(element);
        int index = element.getElementLocator().getIndex();
        if (elements.size() <= index) {
            logger.error(String.format("Element at index [%d] could not be found in array size [%d].", index,
                    elements.size()));
            throw new ElementNotFoundException(element.getElementLocator());
        }
        return elements.get(index);
    }

    public List<WebElement> findElements(BaseElement element) {
        // One start time serves the whole call, so the duration reported for a later locator also
        // counts the time spent on the earlier ones.
        Instant startTime = Instant.now();
        List<WebElement> elements = null;
        for (By locator : element.getElementLocator().getAllLocators()) {

            SearchContext searchContext;
            By jQueryLocator = null;
            if (element.getParent() != null) {
                // The strategy is chosen from the simple class name of the locator, so only
                // locator classes the enum recognises by name take the jQuery or JavaScript
                // branches.
                switch (LocatorStrategyType.getByName(locator.getClass().getSimpleName())) {
                    case JAVASCRIPT:
                        throw new RuntimeException("Cannot create a child element with a JavaScript locator strategy.");
                    case JQUERY:
                        // The chained selector already contains every ancestor, so it is run from
                        // the driver rather than inside the parent element.
                        searchContext = this.driver;
                        jQueryLocator = buildJQueryLocator(element);
                        break;
                    default:
                        // Calling getWebElement on the parent may itself trigger a lookup of the
                        // parent before the child is searched.
                        searchContext = element.getParent().getWebElement();
                }
            } else {
                searchContext = this.driver;
            }
            try {
                elements = (jQueryLocator == null) ? searchContext.findElements(locator)
                        : searchContext.findElements(jQueryLocator);
                // An empty result has no exception to report, so the current call stack is
                // captured instead.
                if (elements == null || elements.size() == 0) {
                    logLocatorFailure(getCurrentStackTraceString(), element, locator, startTime);
                } else {
                    logger.debug(String.format("Found [%d] element(s) with locator [%s].", elements.size(), locator));
                    return elements;
                }
            } catch (IllegalArgumentException | WebDriverException ex) {
                logLocatorFailure(ex, element, locator, startTime);
            }
        }
        // Reached when every locator failed, and immediately when the locator list is empty.
        throw new ElementNotFoundException(element.getElementLocator());
    }

    public int elementCount(BaseElement element) {
        try {
            // A not-found result is reported as a count of zero, so callers can test for absence
            // without catching the exception.
            return findElements(element).size();
        } catch (ElementNotFoundException e) {
            return 0;
        }
    }

    public boolean attributeExistsInElement(BaseElement element, String attribute) {
        String attributeValue = element.getWebElement().getAttribute(attribute);
        // An attribute that is present but set to the empty string counts as absent here.
        return attributeValue != null && !attributeValue.isEmpty();

    }

    public boolean attributeExistsInElementWithValue(BaseElement element, String attribute, String value) {
        String attributeValue = element.getWebElement().getAttribute(attribute);
        // This is a substring test; for example, a class attribute "btn primary" matches the value
        // "btn".
        return attributeValue != null && attributeValue.contains(value);
    }

    public boolean elementContainsText(BaseElement element, String text) {
        return (element.getWebElement().getText().contains(text));
    }

    public boolean isVisible(BaseElement element) {
        boolean isVisible = false;
        logger.debug(String.format("Checking if element %s is visible.", element.getElementLocator().getDescription()));
        // A null element means not visible without asking the browser.
        if (element.getWebElement() == null) {
            return false;
        } else {
            try {
                // Any runtime failure during the visibility check is logged and leaves the result
                // false.
                isVisible = (ExpectedConditions.visibilityOf(element.getWebElement()).apply(driver)) != null;
            } catch (RuntimeException ex) {
                logger.error(String.format("Couldn't locate element [%s] with locator [%s], not visible.",
                        element.getElementLocator().getDescription(),
                        element.getElementLocator().getAllLocatorsAsString()));
            }
        }
        return isVisible;
    }

    private String getCurrentStackTraceString() {
        StackTraceElement[] rawTrace = Thread.currentThread().getStackTrace();
        // Joining frames with a newline and a tab prints each frame indented on its own line under
        // the log message.
        return Arrays.stream(rawTrace).map(s -> s.toString()).collect(Collectors.joining("\n\t"));
    }

    private void logLocatorFailure(RuntimeException ex, BaseElement element, By locator, Instant startTime) {
        // The remote report goes out first, so it is sent even if building the local log message
        // later fails.
        logLocatorFailureRemote(ex, element, locator, Duration.between(startTime, Instant.now()));
        logger.error(
                String.format(
                        "Attempted to locate element [%s] using locator class [%s] for locator [%s].  Couldn't find locator. Logging error.",
                        element.getElementLocator().getDescription(), ElementLocator.getLocatorClass(locator), locator),
                ex);
    }

    private void logLocatorFailure(String traceBack, BaseElement element, By locator, Instant startTime) {
        // The trace string is appended to the message because no exception object exists to
        // attach.
        logLocatorFailureRemote(traceBack, element, locator, Duration.between(startTime, Instant.now()));
        logger.error(
                String.format(
                        "Attempted to locate element [%s] using locator class [%s] for locator [%s].  Couldn't find locator. Logging error.\n%s",
                        element.getElementLocator().getDescription(), ElementLocator.getLocatorClass(locator), locator,
                        traceBack));
    }

    private void logLocatorFailureRemote(RuntimeException ex, BaseElement element, By locator, Duration between) {
        // Reporting happens only in server-side runs; join() blocks the search until the API call
        // finishes, so each failed locator adds that round trip.
        if (env.getRunType() == RunType.SERVERSIDE) {
            autoApiClient = AutoApiClient.getClient();
            autoApiClient.addLocatorFailedToTestResult(
                    RunUtil.getInstance().getTestResultId(),
                    new LocatorFailedParamDto(
                            new Gson().toJson(ex.getStackTrace()),
                            ex.getCause() != null ? ex.getCause().getMessage() : null,
                            ex.getMessage(),
                            element.getElementLocator().getDescription(),
                            LocatorStrategyType.getByName(locator.getClass().getSimpleName()),
                            ElementLocator.getLocatorValue(locator),
                            between.toMillis())).join();
        }
    }

    private void logLocatorFailureRemote(String traceBack, BaseElement element, By locator, Duration between) {
        if (env.getRunType() == RunType.SERVERSIDE) {
            autoApiClient = AutoApiClient.getClient();
            autoApiClient.addLocatorFailedToTestResult(
                    RunUtil.getInstance().getTestResultId(),
                    new LocatorFailedParamDto(
                            new Gson().toJson(traceBack),
                            null,
                            null,
                            element.getElementLocator().getDescription(),
                            LocatorStrategyType.getByName(locator.getClass().getSimpleName()),
                            ElementLocator.getLocatorValue(locator),
                            between.toMillis())).join();
        }
    }

    private By buildJQueryLocator(BaseElement element) {
        List<By> locators = new ArrayList<>();
        StringBuilder selector = new StringBuilder();

        // A fresh locator is built from the element's locators and description without passing its
        // index, so the element's own index is applied later by findElement on the returned list
        // rather than inside the selector.
        ElementLocator locatorWithoutIndex = new ElementLocator(element.getElementLocator().getAllLocators(),
                element.getElementLocator().getDescription());

        locators.add(getJQueryLocatorFromElementLocator(locatorWithoutIndex));

        BaseElement parent = element.getParent();
        // Ancestors are collected from the nearest parent outward; each one contributes its own
        // :nth(n) when its index is nonzero.
        while (parent != null) {
            locators.add(getJQueryLocatorFromElementLocator(parent.getElementLocator()));
            parent = parent.getParent();
        }

        // Join from the outermost parent down to the element itself
        for (int i = locators.size() - 1; i >= 0; i--) {
            // For example, a grandparent "#main", a parent "ul" at index 1 and an element "li"
            // give "#main ul:nth(1) li".
            selector.append(ElementLocator.getLocatorValue(locators.get(i))).append(" ");
        }
        // Removes the trailing space; the list always holds at least the element's own entry, so
        // there is at least one character to cut.
        selector.setLength(selector.length() - 1);

        return ByExtended.JQuery(selector.toString());
    }

    private By getJQueryLocatorFromElementLocator(ElementLocator elementLocator) {
        String locatorString = null;
        // A jQuery locator wins and ends the scan, while otherwise the last CSS locator seen is
        // kept; for example, [css a, jquery b, css c] yields b, and [css a, css c] yields c.
        for (By locator : elementLocator.getAllLocators()) {
            LocatorStrategyType locatorStrategy = LocatorStrategyType.getByName(locator.getClass().getSimpleName());
            if (locatorStrategy == LocatorStrategyType.JQUERY || locatorStrategy == LocatorStrategyType.CSS) {
                locatorString = ElementLocator.getLocatorValue(locator);
            }
            if (locatorStrategy == LocatorStrategyType.JQUERY) {
                break;
            }
        }

        if (locatorString == null) {
            // Thrown outside findElements' try block, so this failure ends the whole search rather
            // than moving on to the next locator.
            throw new IllegalArgumentException(String.format("Could not find a JQuery locator in ElementLocator [%s]",
                    elementLocator.getAllLocatorsAsString()));
        }

        if (elementLocator.getIndex() != 0) {
            // :nth is zero-based like the stored index, so index 0 adds nothing.
            locatorString += String.format(":nth(%d)", elementLocator.getIndex());
        }

        return ByExtended.JQuery(locatorString);
    }

    public boolean runningOnEdge() {
        // Only remote drivers are checked; the browserName capability is matched
        // case-insensitively on the substring "edge".
        return (driver instanceof RemoteWebDriver) &&
                ((RemoteWebDriver) driver)
                        .getCapabilities()
                        .getCapability("browserName")
                        .toString()
                        .toLowerCase()
                        .contains("edge");
    }
}
