/*
 * Reports whether a checkbox is checked, choosing how to read it from the type of the shared
 * driver: iOS and Android read attributes, and any other driver uses the standard selected state.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.util.driverManager.DriverManager;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import org.openqa.selenium.WebDriver;

public class Checkbox extends BaseElement {

    public Checkbox(LazyWebElement element) {
        super(element);
    }

    public boolean isChecked() {
        WebDriver driver = DriverManager.getDriver();
        if (driver instanceof IOSDriver) {
            // Only the exact string "1" counts as checked on iOS.
            return element.getAttribute("value").equals("1");
        } else if (driver instanceof AndroidDriver) {
            // parseBoolean gives false for null or for any text other than "true", ignoring case.
            return Boolean.parseBoolean(element.getAttribute("checked"));
        }
        return element.isSelected();
    }
}
