/*
 * Abstract base for device screen fragments found by a selector, optionally at an index, whose
 * subclasses must supply the visibility wait.
 */
package com.norvavo.auto.framework.pageframework.device;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

public abstract class BaseChunk extends AbstractDeviceChunk {
    protected LogController LOGGER = new LogController(BaseChunk.class);


    protected BaseChunk(String selector) {
        super(selector);
        LOGGER.debug("----> Absolute this selector " + selector);
    }


    /**
     * Unlike the selector-only constructor, this one logs nothing.
     */
    protected BaseChunk(String selector, int index) {
        super(selector, index);
    }

    @Override
    protected abstract void waitUntilVisible();
}
