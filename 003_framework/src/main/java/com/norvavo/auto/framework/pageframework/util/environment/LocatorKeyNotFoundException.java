package com.norvavo.auto.framework.pageframework.util.environment;

import org.testng.Assert;

/* LocatorKeyNotFoundException:
 *  A specific type of throwable.
 *  If Locator annotation is specified (excluding @Locator.none) this will be thrown
 *  if the Locator property is NOT defined in the locators.json entry for the element OR any support structure
 *  (parent, parent.none, ... etc. root.none)
    */

public class LocatorKeyNotFoundException extends Throwable {

    /**
     * Assert.fail throws an AssertionError inside the constructor, so this exception can never
     * actually be thrown; creating one already fails the test.
     */
    public LocatorKeyNotFoundException(String message) {
        super(message);

        // Throw a test failure
        Assert.fail(message);
    }
}
