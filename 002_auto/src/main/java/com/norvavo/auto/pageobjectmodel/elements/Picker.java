/*
 * Reads and sets the value of a picker wheel, checking the current driver's platform on each call.
 * iOS works through the element's value attribute and typed keys, and Android works through child
 * text and a screen-wide click. Any other platform gets UnsupportedOperationException.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.base.LocatedBy;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.helper.EnvironmentHelper;

/**
 * Defines behaviors for the picker class. To be used for iOS UIPickerWheel objects
 * and Android NumberPicker objects.
 */
public class Picker extends BaseElement {

    public Picker(LazyWebElement element) {
        super(element);
    }

    public String getValue() {
        if (EnvironmentHelper.isiOS(DriverManager.getDriver())) {
            return element.getAttribute("value");
        } else if (EnvironmentHelper.isAndroid(DriverManager.getDriver())) {
            // On Android the shown value is the text of the first TextView found inside the
            // picker.
            return element.findElement(LocatedBy.className("android.widget.TextView")).getText();
        } else {
            throw new UnsupportedOperationException("Pickers are only supported on Android and iOS drivers.");
        }
    }

    public void setValue(String value) {
        logger.info(String.format("Setting picker wheel value to [%s].", value));
        if (EnvironmentHelper.isiOS(DriverManager.getDriver())) {
            // iOS picker wheels take the target value typed directly as keys.
            element.sendKeys(value);
        } else if (EnvironmentHelper.isAndroid(DriverManager.getDriver())) {
            // Android opens the picker by clicking it, then clicks whichever on-screen element's
            // text exactly equals value, searching the whole screen rather than only the picker.
            this.click();
            DriverManager.getDriver().findElement(LocatedBy.androidUIAutomator(String.format("new UiSelector().text(\"%s\")", value))).click();
        }
        else {
            throw new UnsupportedOperationException("Pickers are only supported on Android and iOS drivers.");
        }
    }
}
