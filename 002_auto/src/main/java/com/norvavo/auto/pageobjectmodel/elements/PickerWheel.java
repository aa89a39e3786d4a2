/*
 * Wraps a located picker wheel for Appium tests. Each call looks the element up again through the
 * query helper inherited from BaseElement. It then either types a value into the element or reads
 * its on-screen center.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.util.driverManager.DriverManager;

import io.appium.java_client.MobileElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;

public class PickerWheel extends BaseElement {
    private static Logger logger = LogManager.getLogger(PickerWheel.class);

    /**
     * Without a driver argument, the driver is taken from DriverManager when the object is built.
     * The parent variants pass the parent through to BaseElement.
     */
    public PickerWheel(ElementLocator elementLocator) {
        super(elementLocator, DriverManager.getDriver());
    }

    public PickerWheel(ElementLocator elementLocator, WebDriver webDriver) {
        super(elementLocator, webDriver);
    }

    public PickerWheel(ElementLocator elementLocator, BaseElement parent) {
        super(elementLocator, DriverManager.getDriver(), parent);
    }

    public PickerWheel(ElementLocator elementLocator, WebDriver webDriver, BaseElement parent) {
        super(elementLocator, webDriver, parent);
    }

    public void setValue(String value) {
        logger.info(String.format("Setting picker wheel value to [%s].", value));
        this.getQueryHelper().findElement(this).sendKeys(value);
    }

    public Point getTapPoints() {
        logger.info(String.format("Getting tap points for selector [%s].", getElementLocator().getDescription()));
        // The cast throws ClassCastException if the found element is not a MobileElement. The
        // returned Point is the element's center, usable as tap coordinates.
        return ((MobileElement) this.getQueryHelper().findElement(this)).getCenter();
    }
}
