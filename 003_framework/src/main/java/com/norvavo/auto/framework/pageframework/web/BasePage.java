/*
 * Abstract base for web pages, optionally indexed, requiring subclasses to implement a public
 * visibility wait.
 */
package com.norvavo.auto.framework.pageframework.web;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.lang.invoke.MethodHandles;

public abstract class BasePage extends AbstractPage {
    /**
     * Static logger resolved to BasePage, shared by all subclasses.
     */
    protected final static LogController logger = new LogController(MethodHandles.lookup()
            .lookupClass());


    protected BasePage() {}

    protected BasePage(int index) {
        super(index);
    }

    @Override
    public abstract void waitUntilVisible();
}
