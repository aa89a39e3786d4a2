/*
 * Exposes a link's href and inner HTML, and can send the shared driver straight to the href.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.util.driverManager.DriverManager;

public class Link extends BaseElement {

    public Link(LazyWebElement element) {
        super(element);
    }

    /******************************************************************************
     * Public class methods
     *****************************************************************************/

    public String getLinkURL() {
        return element.getAttribute("href");
    }

    public void goToURL() {
        // Loads the href through the driver from DriverManager instead of clicking the element, so
        // any click handlers on the link do not run.
        DriverManager.getDriver().get(getLinkURL());
    }

    public String getText() {
        // Uses innerHTML, so nested markup is part of the result, unlike the visible-text getText
        // of the other elements.
        return element.getAttribute("innerHTML");
    }
}
