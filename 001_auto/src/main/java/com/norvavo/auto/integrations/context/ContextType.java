package com.norvavo.auto.integrations.context;

import com.google.common.collect.ImmutableList;

import java.util.List;

public enum ContextType {
    /**
     * Doesn't require an existing driver
     */
    NO_CONTEXT,

    /**
     * Doesn't require an existing driver
     */
    DRIVERLESS,

    /**
     * Requires an existing driver
     */
    DRIVER,

    /**
     * Requires an existing driver
     */
    PAGE_OBJECT;

    /**
     * Holds exactly the constants documented as needing an existing driver; immutable, so callers
     * cannot change it.
     */
    public static final List<ContextType> REQUIRING_DRIVER = ImmutableList.of(DRIVER, PAGE_OBJECT);
}
