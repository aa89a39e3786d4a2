/*
 * Gives subclasses shortcut access to a shared set of test helpers, the WebDriver and a component
 * factory, all reached through one ContextManager. The manager is fetched once when the object is
 * built. Every getter then asks it for its current context on each call and returns a helper from
 * that context rather than keeping a copy. Email and JSON helpers come from the driverless
 * context; everything else comes from the driver context.
 */
package com.norvavo.auto.integrations.helpers;

import com.norvavo.auto.integrations.ContextManager;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.factory.ComponentFactory;
import com.norvavo.auto.pageobjectmodel.helper.AnalyticsHelper;
import com.norvavo.auto.pageobjectmodel.helper.EnvironmentHelper;
import com.norvavo.auto.pageobjectmodel.helper.JsonHelper;
import com.norvavo.auto.pageobjectmodel.helper.QueryHelper;
import com.norvavo.auto.pageobjectmodel.helper.SyncHelper;
import com.norvavo.auto.pageobjectmodel.helper.control.BrowserControl;
import com.norvavo.auto.pageobjectmodel.helper.control.DeviceControl;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.Wait;

/**
 * Base Helper class that includes access to commonly used helper services
 */
public class BaseHelperClass {
    /**
     * Fixed at construction, so a later change in what getInstance returns is not seen by this
     * object.
     */
    private final ContextManager contextManager;

    public BaseHelperClass() {
        contextManager = ContextManager.getInstance();
    }

    /**
     * Creates component and initializes it with base data.
     *
     * @param pageObjectClass class of the component to create
     * @param clazzdata extra arguments passed to the component factory
     * @param <T> component type
     * @return the created component
     */
    public final <T extends BaseComponent> T create(Class<T> pageObjectClass, Object... clazzdata) {
        // The factory's result is cast unchecked to T. Varargs with no extras arrive at the
        // factory as an empty array.
        return (T) ComponentFactory.create(pageObjectClass, contextManager.getDriverContext(), clazzdata);
    }

    public WebDriver getDriver() {
        // Not cached here, so two calls may return different drivers if the context changes in
        // between.
        return contextManager.getDriverContext().getDriver();
    }

    public ScreenshotHelper getScreenshotHelper() {
        return contextManager.getDriverContext().getScreenshotHelper();
    }

    public Wait<WebDriver> getDefaultWait() {
        return contextManager.getDriverContext().getDefaultWait();
    }

    public AnalyticsHelper getAnalyticsHelper() {
        return contextManager.getDriverContext().getAnalyticsHelper();
    }

    public EnvironmentHelper getEnvironmentHelper() {
        return contextManager.getDriverContext().getEnvironmentHelper();
    }

    public EmailHelper getEmailHelper() {
        // Uses the driverless context, unlike the driver-backed getters around it.
        return contextManager.getDriverlessContext().getEmailHelper();
    }

    public JsonHelper getJsonHelper() {
        return contextManager.getDriverlessContext().getJsonHelper();
    }

    public QueryHelper getQueryHelper() {
        return contextManager.getDriverContext().getQueryHelper();
    }

    public SyncHelper getSyncHelper() {
        return contextManager.getDriverContext().getSyncHelper();
    }

    public DeviceControl getDeviceControl() {
        return contextManager.getDriverContext().getDeviceControl();
    }

    public BrowserControl getBrowserControl() {
        return contextManager.getDriverContext().getBrowserControl();
    }
}
