package com.norvavo.auto.pageobjectmodel.base;

import org.openqa.selenium.WebDriver;

/**
 * Base class for all page views.
 */
public abstract class BaseView extends BaseElement {
    /**
     * Constructor.
     */
    public BaseView() {
        super();
    }

    /**
     * Constructor using the given driver.
     */
    public BaseView(WebDriver driver) {
        super(driver);
    }

    /**
     * Each view needs to implement this method, since views are by
     * definition the top most level element.
     */
    @Override
    public abstract void waitUntilVisible();

    /**
     * Views by definition are root elements, and so have no parents.
     */
    @Override
    public final BaseElement getParent() {
        // Final so that no view can report a parent; code walking up the element tree stops at a
        // view.
        return null;
    }

    /**
     * Views have no selectors to be found.
     */
    @Override
    public String getSelector() {
        // Null rather than empty string, so callers must null-check before using the selector.
        return null;
    }

    /**
     * Returns the name of the method that called this one: frame 0 is getStackTrace, frame 1 is
     * getMethodName, frame 2 is its caller.
     */
    public static String getMethodName() {
        // The index assumes this is invoked directly; calling it through a helper shifts the
        // result to the helper's caller.
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }
}
