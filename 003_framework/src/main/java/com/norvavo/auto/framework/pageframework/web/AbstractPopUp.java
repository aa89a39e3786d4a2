/*
 * Models a pop-up window as a page. Construction records the first handle that the driver's
 * getWindowHandles() reports as the parent, then switches the driver's focus to the second handle,
 * so that later element lookups run inside the pop-up. switchDriverBackToParent moves focus back
 * to the recorded handle. Both constructors make the same switch, and the indexed one passes its
 * index up to the page superclass.
 */
package com.norvavo.auto.framework.pageframework.web;

import com.norvavo.auto.framework.pageframework.UIData;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import org.openqa.selenium.WebDriver;

/**
 * Abstract Pop up representation, that handle driver focus, etc.
 */
public abstract class AbstractPopUp extends AbstractPage {

    private String parentWindowHandle;
    UIData oldParent;

    private LogController logger = new LogController(AbstractPopUp.class);

    public AbstractPopUp() {
        super();
        oldParent = null;

        // At least two windows must be open. With only one window, toArray()[1] throws
        // ArrayIndexOutOfBoundsException before focus changes.
        parentWindowHandle = (String) ((WebDriver)driverWrapper.getDriver()).getWindowHandles().toArray()[0];
        ((WebDriver)driverWrapper.getDriver()).switchTo().window(
                (String) ((WebDriver)driverWrapper.getDriver()).getWindowHandles().toArray()[1]);

        logger.debug("Created AbstractPagePopUp with absolute locator = " + getAbsoluteSelector());
    }

    public AbstractPopUp(int index) {
        super(index);

        // Same window switch as the no-argument constructor.
        parentWindowHandle = (String) ((WebDriver)driverWrapper.getDriver()).getWindowHandles().toArray()[0];
        ((WebDriver)driverWrapper.getDriver()).switchTo().window(
                (String) ((WebDriver)driverWrapper.getDriver()).getWindowHandles().toArray()[1]);

        logger.debug("Created AbstractPagePopUp with absolute locator = " + getAbsoluteSelector());
    }

    /**
     * Switch driver back to the opener
     */
    public void switchDriverBackToParent() {
        ((WebDriver)driverWrapper.getDriver()).switchTo().window(parentWindowHandle);
    }
}
