package com.norvavo.auto.pageobjectmodel.by;

import com.norvavo.auto.util.synchronization.SynchronizationManager;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidElement;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSElement;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.FindsByCssSelector;

/**
 * Extends the {@link By} class with additional ways to locate web and mobile elements.
 */
public abstract class ByExtended extends By {

    /**
     * Shared by the jQuery helpers to log Sizzle detection and injection outcomes.
     */
    private static Logger logger = LogManager.getLogger(ByExtended.class);

    /**
     * Find elements by a jQuery / Sizzle selector.
     *
     * @param SizzleSelector the Sizzle selector
     * @return By locator, will throw an IllegalArgumentException if null is passed in.
     */
    public static By JQuery(String SizzleSelector) {
        // Null is rejected here; an empty selector is passed through and only fails when the
        // search runs.
        if (SizzleSelector == null) {
            throw new IllegalArgumentException("Cannot find elements with a null Sizzle selector.");
        }

        return new ByJQuery(SizzleSelector);
    }

    /**
     * Find elements by a JavaScript expression.
     *
     * @param jsExpression the JavaScript expression
     * @return By locator, will throw an IllegalArgumentException if null is passed in.
     */
    public static By JavaScript(String jsExpression) {
        if (jsExpression == null) {
            throw new IllegalArgumentException("Cannot find elements with a null JavaScript selector.");
        }

        return new ByJavaScript(jsExpression);
    }


    /**
     * Find an element by the uiAutomator command in Android.
     *
     * @param uiAutomatorExpression name of the desired element
     * @return By locator, will throw an IllegalArgumentException if null is passed in.
     */
    public static By UIAutomator(String uiAutomatorExpression) {
        if (uiAutomatorExpression == null) {
            throw new IllegalArgumentException("Cannot find elements with a null uiAutomator selector.");
        }
        return new ByExtended.ByUIAutomator(uiAutomatorExpression);
    }

    /**
     * Find an element by the content description (Android) or label (iOS).
     *
     * @param accessibilityIdExpression name of the desired element
     * @return By locator, will throw an IllegalArgumentException if null is passed in.
     */
    public static By AccessibilityId(String accessibilityIdExpression) {
        if (accessibilityIdExpression == null) {
            throw new IllegalArgumentException("Cannot find elements with a null accessibilityId selector.");
        }
        return new ByExtended.ByAccessibilityId(accessibilityIdExpression);
    }

    /**
     * Find an element by the iosClassChain command in iOS.
     *
     * @param iosClassChainExpression name of the desired element
     * @return By locator, will throw an IllegalArgumentException if null is passed in.
     */
    public static By IOSClassChain(String iosClassChainExpression) {
        if (iosClassChainExpression == null) {
            throw new IllegalArgumentException("Cannot find elements with a null IOSClassChain selector.");
        }
        return new ByExtended.ByIOSClassChain(iosClassChainExpression);
    }

    /**
     * Find an element by the iosUIAutomation command in iOS.
     *
     * @param iOSUIAutomationExpression name of the desired element
     * @return By locator, will throw an IllegalArgumentException if null is passed in.
     */
    public static By IOSUIAutomation(String iOSUIAutomationExpression) {
        if (iOSUIAutomationExpression == null) {
            throw new IllegalArgumentException("Cannot find elements with a null IOSUIAutomation selector.");
        }
        return new ByExtended.ByIOSUIAutomation(iOSUIAutomationExpression);
    }

    /**
     * Find an element by the iosNSPredicate command in iOS.
     *
     * @param iosNSPredicateExpression name of the desired element
     * @return By locator, will throw an IllegalArgumentException if null is passed in.
     */
    public static By IOSNSPredicate(String iosNSPredicateExpression) {
        if (iosNSPredicateExpression == null) {
            throw new IllegalArgumentException("Cannot find elements with a null IOSNSPredicate selector.");
        }
        return new ByExtended.ByIOSNSPredicate(iosNSPredicateExpression);
    }

    /**
     * Find an element by the uiAutomator command in Android.
     */
    public static class ByUIAutomator extends By implements Serializable {
        private static final long serialVersionUID = 6389810723754311489L;
        private final String selector;

        ByUIAutomator(String selector) {
            this.selector = selector;
        }

        /**
         * Get the uiAutomator selector to use.
         *
         * @return selector to use
         */
        public String getSelector() {
            return selector;
        }

        /**
         * Only AndroidDriver and AndroidElement contexts are handled; any other context fails with
         * a ClassCastException.
         */
        @Override
        public List<WebElement> findElements(SearchContext context) {

            // If the element is of instance `AndroidDriver` then we can return the list of elements directly
            if (context instanceof AndroidDriver) {
                // The Android element result is copied into a new list so it can be returned as
                // List<WebElement>.
                return ((AndroidDriver) context).findElementsByAndroidUIAutomator(selector);
            }

            // Otherwise, it must be an `AndroidElement` (subclass of `MobileElement`), so find its children
            return new ArrayList<WebElement>(((AndroidElement) context).findElementsByAndroidUIAutomator(selector));
        }

        @Override
        public String toString() {
            return "ByExtended.UIAutomator: " + selector;
        }
    }


    /**
     * Find an element by the iosUIAutomation command in iOS.
     */
    public static class ByIOSUIAutomation extends By implements Serializable {
        private static final long serialVersionUID = 4176997483813721013L;
        private final String selector;

        ByIOSUIAutomation(String selector) {
            this.selector = selector;
        }

        /**
         * Get the IOSUIAutomation selector to use.
         *
         * @return selector to use
         */
        public String getSelector() {
            return selector;
        }

        /**
         * Only IOSDriver and IOSElement contexts are handled; any other context fails with a
         * ClassCastException.
         */
        @Override
        public List<WebElement> findElements(SearchContext context) {

            // If the element is of instance `IOSDriver` then we can return the list of elements directly
            if (context instanceof IOSDriver) {
                return ((IOSDriver) context).findElementsByIosUIAutomation(selector);
            }

            // Otherwise, it must be an `IOSElement` (subclass of `MobileElement`), so find its children
            return new ArrayList<WebElement>(((IOSElement) context).findElementsByIosUIAutomation(selector));
        }

        @Override
        public String toString() {
            return "ByExtended.IOSUIAutomation: " + selector;
        }
    }


    /**
     * Find an element by iOS NS Predicate command in iOS.
     */
    public static class ByIOSNSPredicate extends By implements Serializable {
        private static final long serialVersionUID = 3186817915847796653L;
        private final String selector;

        ByIOSNSPredicate(String selector) {
            this.selector = selector;
        }

        /**
         * Get the IOSNSPredicate selector to use.
         *
         * @return selector to use
         */
        public String getSelector() {
            return selector;
        }

        /**
         * Only IOSDriver and IOSElement contexts are handled; any other context fails with a
         * ClassCastException.
         */
        @Override
        public List<WebElement> findElements(SearchContext context) {

            // If the element is of instance `IOSDriver` then we can return the list of elements directly
            if (context instanceof IOSDriver) {
                return ((IOSDriver) context).findElementsByIosNsPredicate(selector);
            }

            // Otherwise, it must be an `IOSElement` (subclass of `MobileElement`), so find its children
            return new ArrayList<WebElement>(((IOSElement) context).findElementsByIosNsPredicate(selector));
        }

        @Override
        public String toString() {
            return "ByExtended.IOSNSPredicate: " + selector;
        }
    }

    /**
     * Find an element by the IOS Class Chain
     */
    public static class ByIOSClassChain extends By implements Serializable {
        private static final long serialVersionUID = 7222348824744334529L;
        private final String selector;

        ByIOSClassChain(String selector) {
            this.selector = selector;
        }

        /**
         * Get the IOSClassChain selector to use.
         *
         * @return selector to use
         */
        public String getSelector() {
            return selector;
        }

        /**
         * Only IOSDriver and IOSElement contexts are handled; any other context fails with a
         * ClassCastException.
         */
        @Override
        public List<WebElement> findElements(SearchContext context) {

            // If the element is of instance `IOSDriver` then we can return the list of elements directly
            if (context instanceof IOSDriver) {
                return ((IOSDriver) context).findElementsByIosClassChain(selector);
            }

            // Otherwise, it must be an `IOSElement` (subclass of `MobileElement`), so find its children
            return new ArrayList<WebElement>(((IOSElement) context).findElementsByIosClassChain(selector));
        }

        @Override
        public String toString() {
            return "ByExtended.IOSClassChain: " + selector;
        }
    }


    /**
     * Find an element by the content-desc (Android) or label (iOS).
     */
    public static class ByAccessibilityId extends By implements Serializable {
        private static final long serialVersionUID = 5688893317838142960L;
        private final String selector;

        ByAccessibilityId(String selector) {
            this.selector = selector;
        }

        /**
         * Get the accessibility id selector to use.
         *
         * @return selector to use
         */
        public String getSelector() {
            return selector;
        }

        /**
         * Any AppiumDriver subclass qualifies, so this works on both Android and iOS; a non-mobile
         * element context fails with a ClassCastException.
         */
        @Override
        public List<WebElement> findElements(SearchContext context) {

            // If the element is of instance `AppiumDriver` then we can return the list of elements directly
            if (AppiumDriver.class.isAssignableFrom(context.getClass())) {
                return ((AppiumDriver) context).findElementsByAccessibilityId(selector);
            }

            // Otherwise, it must be a `MobileElement`, so find its children
            return new ArrayList<WebElement>(((MobileElement) context).findElementsByAccessibilityId(selector));
        }

        @Override
        public String toString() {
            return "ByExtended.AccessibilityId: " + selector;
        }
    }


    /**
     * Find an element using a jQuery / Sizzle selector. If Sizzle is not loaded on the page,
     * it is injected from the bundled "sizzle.min.js" resource.
     * Throws a NoSuchElementException if no element is found.
     */
    public static class ByJQuery extends By implements Serializable {
        private static final long serialVersionUID = 4791001625657560076L;
        private final String selector;

        ByJQuery(String selector) {
            this.selector = selector;
        }

        @Override
        public WebElement findElement(SearchContext context) {
            // findElements never returns an empty list (it throws instead), so get(0) cannot hit
            // an empty list here.
            return findElements(context).get(0);
        }

        @Override
        public List<WebElement> findElements(SearchContext context) {
            // Only drivers that can find by CSS are accepted; others get a WebDriverException
            // rather than a NoSuchElementException.
            if (context instanceof FindsByCssSelector) {
                // Make sure Sizzle is loaded on the page.
                injectSizzleIfNeeded(context);

                // Run the sizzle expression to find elements. This will
                // return all objects that match the expression.
                // The selector is passed as the script's argument, so quotes and backslashes in it
                // reach Sizzle as written; e.g. a[title="x"].
                String sizzleCall = "return Sizzle(arguments[0])";
                List<WebElement> elements = executeScript(context, sizzleCall);
                // Both a null result and an empty match become NoSuchElementException, so callers
                // see one exception type for "not found".
                if ((elements != null) && (elements.size() > 0)) {

                    return elements;
                }

                throw new NoSuchElementException("Could not find selector '" + selector + "' in the DOM!");
            }

            throw new WebDriverException("Driver does not support finding elements by selector: " + selector);
        }

        /**
         * Utility to execute a script. This catches the Sizzle Load fail error case and returns accordingly.
         *
         * @param context      The current search context (driver).
         * @param jsExpression The expression to execute against the page.
         */
        private List<WebElement> executeScript(SearchContext context, String jsExpression) {
            // Starts as null so the finally block can swap in an empty list whenever the script
            // failed or returned nothing.
            List<WebElement> list = null;
            try {
                JavascriptExecutor js = (JavascriptExecutor) context;
                try {
                    list = (List<WebElement>) js.executeScript(jsExpression, selector);
                } catch (WebDriverException wde) {

                    // This is thrown when 'Sizzle' is not defined in trying to run the Sizzle expression.
                    // Log the fact and return an empty list.
                    if (wde.getMessage().contains("Sizzle is not defined")) {
                        logger.error("Sizzle is not defined. The attempt to execute a Sizzle call has failed.");
                    } else {
                        throw wde;
                    }
                }
            } finally {

                // Make sure the list returned back is a valid list object
                if (list == null) {
                    // Runs even when the exception is rethrown, but then the return value is
                    // discarded; it only matters on the normal and swallowed paths.
                    list = Collections.emptyList();
                }
            }

            return list;
        }

        /**
         * Make sure Sizzle is loaded on the currently open page.  If it isn't, shove it in there.
         *
         * @param context The current search context (driver).
         */
        private void injectSizzleIfNeeded(SearchContext context) {
            // Checking first avoids re-running the bundled script on pages that already have
            // Sizzle.
            if (sizzleLoaded(context)) {
                logger.debug("Sizzle already loaded.  Not injecting again.");
            } else {
                logger.debug("Sizzle isn't loaded. Attempting to inject.");
                // Attempt to inject sizzle
                try {
                    injectSizzle(context);
                    logger.debug("Sizzle injection complete.");
                } catch (Exception e) {
                    // Injection errors are logged at debug only; the check below turns any failure
                    // into a RuntimeException.
                    logger.debug("Could not inject sizzle: ", e);
                }

                // Make sure it is ready to use
                if (!sizzleLoaded(context)) {
                    throw new RuntimeException("Sizzle loading has failed.");
                }
            }
        }

        /**
         * Checks current context to see if Sizzle has been loaded on the current page.
         *
         * @param context The current search context (driver).
         * @return True if Sizzle is loaded.  False if not.
         */
        public boolean sizzleLoaded(SearchContext context) {
            // Script failures count as not loaded, so a driver error here triggers an injection
            // attempt instead of propagating.
            Boolean loaded;
            try {
                loaded = (Boolean) ((JavascriptExecutor) context).executeScript(
                        "return (typeof window.Sizzle) !== 'undefined';");
            } catch (WebDriverException e) {
                logger.warn("Sizzle was not detected: ", e);
                loaded = false;
            }

            return loaded;
        }


        /**
         * Injects 'Sizzle' into the page by reading the minimized version from the classpath resources and then
         * executing it against the page.  Waits for Sizzle to become available on the page.
         */
        public void injectSizzle(SearchContext context) throws Exception {
            // Read from the classpath each time it is injected; a missing resource yields a null
            // stream and the read fails.
            try (InputStream sizzleStream = getClass().getClassLoader().getResourceAsStream("sizzle.min.js")) {
                String sizzleString = IOUtils.toString(sizzleStream, StandardCharsets.UTF_8);
                // Casting to WebDriver means an element context fails here, even though it passed
                // the CSS check.
                SynchronizationManager synchronizationManager = new SynchronizationManager<>((WebDriver) context);

                // Need to ensure the page is ready before injecting sizzle. If it isn't, it will get wiped out on load
                logger.debug("Executing Sizzle injection script.");
                logger.debug("Waiting for pageReady complete");
                // Injecting before the document is complete would let the page load discard
                // Sizzle.
                synchronizationManager.waitUntilJsReturnsTrue("return document.readyState === 'complete';");

                // Add javascript to page
                logger.debug("Loading Sizzle.");
                ((JavascriptExecutor) context).executeScript(sizzleString);

                // Need to wait until it is ready before running a sizzle call.
                logger.debug("Waiting for Sizzle load complete");
                // Waits until window.Sizzle exists so the following Sizzle call does not fail as
                // undefined.
                synchronizationManager.waitUntilJsReturnsTrue("return (typeof window.Sizzle) !== 'undefined';");
            }
        }

        @Override
        public String toString() {
            return "ByExtended.JQuery: " + selector;
        }
    }


    /**
     * Find an element by JavaScript. The script can be as simple as "return document.getElementById('someId');"
     * or a more complex element such as "var d = arguments[0]; return d.getElementById('someId');"
     * Throws a NoSuchElementException if no element is found.
     */
    public static class ByJavaScript extends By implements Serializable {
        private static final long serialVersionUID = 2358068276461716797L;
        private final String selector;

        ByJavaScript(String selector) {
            this.selector = selector;
        }

        @Override
        public WebElement findElement(SearchContext context) {
            // findElements throws when nothing matches, so get(0) always has an element.
            return findElements(context).get(0);
        }

        @Override
        public List<WebElement> findElements(SearchContext context) {
            // Run the JavaScript expression to find elements.
            final List<WebElement> elements = executeScript(context, selector);

            if ((elements != null) && (elements.size() > 0)) {
                return elements;
            }

            // A non-element result, such as a string or null, is reported as not found, not as a
            // script error.
            throw new NoSuchElementException("Could not find any elements using JavaScript expression: '" + selector + "'");
        }

        /**
         * Utility to execute a script and mold the result into a list of elements. If the script
         * does not return an instance of a WebElement, then an empty list will be returned.
         *
         * @param context      The current search context (driver).
         * @param jsExpression The expression to execute against the page.
         */
        private List<WebElement> executeScript(SearchContext context, String jsExpression) {
            List<WebElement> list;
            JavascriptExecutor js = (JavascriptExecutor) context;

            // The expression runs in a function given the document as arguments[0].
            Object jsReturn = js.executeScript("return (function () {" + jsExpression + "\n}).call(this, document);");
            if (jsReturn instanceof WebElement) {
                list = Collections.singletonList((WebElement) jsReturn);
            } else if ((jsReturn instanceof List) && (((List) jsReturn).size() > 0)
                    && (((List) jsReturn).get(0) instanceof WebElement)) {
                list = (List<WebElement>) jsReturn;
            } else {
                list = Collections.emptyList();
            }

            return list;
        }

        @Override
        public String toString() {
            return "ByExtended.JavaScript: " + selector;
        }
    }
}
