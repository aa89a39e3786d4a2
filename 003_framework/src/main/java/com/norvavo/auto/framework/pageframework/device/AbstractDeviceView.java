package com.norvavo.auto.framework.pageframework.device;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.AppiumDriver;

import org.openqa.selenium.NoSuchElementException;

/**
 * AbstractDeviceView initializes the {@link AppiumDriver} from
 * {@link DriverWrapper}.
 */
public abstract class AbstractDeviceView extends AbstractDeviceUIData {

    private LogController logger = new LogController(AbstractDeviceView.class);

    protected String activityName;

    protected AbstractDeviceView() {

    }

    /**
     * Perform operation to make sure this page is loaded.
     */
    protected abstract void waitUntilVisible();

    /**
     * Constructor for View.
     *
     * @param index index passed to the parent UI data
     */
    protected AbstractDeviceView(int index) {
        super(index);
    }

    @Override
    public String getSelector() {
        // A view is a whole screen, so it has no selector of its own; only child chunks are
        // located within it.
        return null;
    }

    @Override
    public AppiumDriver getDriver() {
        // Casts without checking, so the wrapped driver must be an AppiumDriver or this throws
        // ClassCastException.
        return (AppiumDriver) driverWrapper.getDriver();
    }

    /**
     * Android only. Get current activity.
     *
     * @return current activity
     */
    public String getActivity() {
        return activityName;
    }

    /**
     * Checks if an element exists.
     *
     * @param element locator of the element
     * @return whether the element exists
     */
    public boolean exists(String element) {
        // A lookup that throws NoSuchElementException or NullPointerException reports false
        // instead of propagating.
        boolean exists = true;
        try {
            exists = queryHelper.findElement(element) != null;
            logger.info(String.format("checking if element with locator [%s] exists [%s].", element, exists));
            return exists;
        } catch (NoSuchElementException e) {
            logger.debug("NoSuchElementException returned.");
            return false;
        } catch (NullPointerException npe) {
            logger.debug("NPE returned - null element returned from find.");
            return false;
        }
    }
}
