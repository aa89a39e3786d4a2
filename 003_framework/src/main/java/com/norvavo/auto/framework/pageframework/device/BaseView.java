/*
 * Abstract base for device views, optionally indexed, whose subclasses must implement the
 * visibility wait.
 */
package com.norvavo.auto.framework.pageframework.device;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.lang.invoke.MethodHandles;

public abstract class BaseView extends AbstractDeviceView {
    /**
     * The lookup resolves to BaseView itself, so every subclass shares this one logger.
     */
    protected final static LogController logger = new LogController(MethodHandles.lookup()
            .lookupClass());


    protected BaseView() {}

    protected BaseView(int index) {
        super(index);
    }

    @Override
    protected abstract void waitUntilVisible();
}
