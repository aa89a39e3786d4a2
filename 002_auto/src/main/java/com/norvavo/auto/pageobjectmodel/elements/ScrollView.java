/*
 * Locates a scroll container and lists the static texts or buttons inside it. Each getter finds
 * the container afresh through BaseElement's query helper and casts it to MobileElement. It then
 * searches inside it by a fixed class name, so results are limited to this view's descendants.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.util.driverManager.DriverManager;

import io.appium.java_client.MobileElement;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;

public class ScrollView extends BaseElement {
    private static Logger logger = LogManager.getLogger(ScrollView.class);

    /**
     * The driver defaults to DriverManager's, and a parent, when given, is handed to BaseElement.
     */
    public ScrollView(ElementLocator elementLocator) {
        super(elementLocator, DriverManager.getDriver());
    }

    public ScrollView(ElementLocator elementLocator, WebDriver webDriver) {
        super(elementLocator, webDriver);
    }

    public ScrollView(ElementLocator elementLocator, BaseElement parent) {
        super(elementLocator, DriverManager.getDriver(), parent);
    }

    public ScrollView(ElementLocator elementLocator, WebDriver webDriver, BaseElement parent) {
        super(elementLocator, webDriver, parent);
    }

    public List<MobileElement> getTextElements() {
        // An empty list, not an exception, comes back when the container holds no match. The cast
        // fails if the found element is not a MobileElement.
        return ((MobileElement) this.getQueryHelper().findElement(this)).findElementsByClassName("UIAStaticText");
    }

    public List<MobileElement> getButtons() {
        return ((MobileElement) this.getQueryHelper().findElement(this)).findElementsByClassName("UIAButton");
    }
}
