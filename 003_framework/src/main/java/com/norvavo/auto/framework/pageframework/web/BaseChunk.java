/*
 * Abstract base for web page fragments built from a parent UIData and a selector, with an optional
 * index.
 */
package com.norvavo.auto.framework.pageframework.web;

import com.norvavo.auto.framework.pageframework.UIData;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

public abstract class BaseChunk extends AbstractPageChunk {
    /**
     * Each instance gets its own logger, named after BaseChunk rather than the concrete subclass.
     */
    protected LogController LOGGER = new LogController(BaseChunk.class);

    protected BaseChunk(UIData parent, String selector) {
        super(parent, selector);
        LOGGER.debug("----> Absolute this selector " + selector);
    }

    /**
     * This indexed form skips the selector debug log.
     */
    protected BaseChunk(UIData parent, String selector, int index) {
        super(parent, selector, index);
    }
}
