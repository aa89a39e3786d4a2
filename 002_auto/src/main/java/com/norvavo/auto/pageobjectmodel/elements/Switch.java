/*
 * Makes isEnabled report a switch's on or off state, reading value "1" on iOS or the checked
 * attribute on Android and throwing on any other platform.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.helper.EnvironmentHelper;

public class Switch extends BaseElement {

    public Switch(LazyWebElement element) {
        super(element);
    }

    /**
     * Callers that expect the usual meaning of enabled, which is whether the control accepts
     * input, get the toggle state here instead.
     */
    @Override
    public boolean isEnabled() {
        if (EnvironmentHelper.isiOS(DriverManager.getDriver())) {
            return element.getAttribute("value").equals("1");
        } else if (EnvironmentHelper.isAndroid(DriverManager.getDriver())) {
            return Boolean.parseBoolean(element.getAttribute("checked"));
        }
        else {
            throw new UnsupportedOperationException("Switches are only supported on Android and iOS drivers.");
        }
    }
}
