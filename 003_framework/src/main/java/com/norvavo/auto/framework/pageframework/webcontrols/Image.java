package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;

/**
 * Image representation
 */
public class Image extends TextContainer {

    /**
     * Creates a image control
     *
     * @param parentPage parent view
     * @param locator    element's locator
     */
    public Image(final UIData parentPage, final String locator) {
        super(parentPage, locator);
    }

    /**
     * Creates an image control
     *
     * @param parentPage parent view
     * @param locator    element locator
     * @param index      index in list of elements
     */
    public Image(final UIData parentPage, final String locator, final int index) {
        super(parentPage, locator, index);
    }

    /**
     * @return image's source URL
     */
    public String getSrcURL() {
        return getWebElement().getAttribute("src");
    }

    /**
     * @return image's title
     */
    public String getTitle() {
        return getWebElement().getAttribute("title");
    }

    /**
     * @return image's width
     */
    public String getWidth() {
        return getWebElement().getAttribute("width");
    }

    /**
     * @return image's height
     */
    public String getHeight() {
        return getWebElement().getAttribute("height");
    }

}
