/*
 * Finds the selected segment of an iOS segmented control, returning it as a Button, and throws on
 * every other platform.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.base.LocatedBy;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.helper.EnvironmentHelper;

public class SegmentedControl extends BaseElement {

    public SegmentedControl(LazyWebElement element) {
        super(element);
    }

    public Button getSelectedButton() {
        if (!EnvironmentHelper.isiOS(DriverManager.getDriver())) {
            throw new UnsupportedOperationException("SegmentedControl is an iOS-specific element. Not supported on other platforms.");
        }
        // Picks the child that matches the NSPredicate value == '1', which is the segment iOS
        // reports as on.
        return getChild(LocatedBy.iOSNsPredicate("value == '1'"), Button.class);
    }
}
