package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;

/**
 * An element embedded with a link
 * <p>
 * Example:
 * <pre>
 * {@code
 *  <a href="www.google.com/intl/en/about/">About Google</a>
 * }
 * </pre>
 */
public class Link extends TextContainer {

    private static final String HREF = "href";
    private static final String TITLE = "title";

    /**
     * Creates link control
     *
     * @param parentPage parent view
     * @param locator    element's locator
     */
    public Link(final UIData parentPage, String locator) {
        super(parentPage, locator);
    }

    /**
     * Creates link control based on an index
     *
     * @param parentPage parent view
     * @param locator    element's locator
     * @param index      index of link to interact with
     */
    public Link(final UIData parentPage, String locator, int index) {
        super(parentPage, locator, index);
    }

    /**
     * @return link destination URL
     */
    public String getURL() {
        WebElement element = getWebElement();
        return element.getAttribute(HREF);
    }

    /**
     * @return link's title attribute
     */
    public String getTitle() {
        WebElement element = getWebElement();
        return element.getAttribute(TITLE);
    }

    /**
     * Goes to URL
     */
    public void goToUrl() {
        ((JavascriptExecutor) getDriver()).executeScript("window.location.href='" + getURL() + "'");
    }

}
