package com.norvavo.auto.pageobjectmodel.base;

import com.norvavo.auto.pageobjectmodel.by.ByExtended;

import org.openqa.selenium.By;

/**
 * {@link By} with the mobile strategies added; the web ones (id, name, className, tagName, ...)
 * are By's own.
 */
public abstract class LocatedBy extends By {

    /**
     * Static, so page classes can write LocatedBy.androidUIAutomator next to the By factories
     * inherited through LocatedBy.
     */
    public static By androidUIAutomator(String uiAutomatorExpression) {
        return ByExtended.UIAutomator(uiAutomatorExpression);
    }

    public static By iOSNsPredicate(String iosNsPredicateExpression) {
        return ByExtended.IOSNSPredicate(iosNsPredicateExpression);
    }
}
