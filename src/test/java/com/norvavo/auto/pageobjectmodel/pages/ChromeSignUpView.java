/*
 * Provides the WEBDESKTOPCHROME implementation of SignUpView. LocatorFactory reads the calling
 * method's annotations to build its locator, falling back from the WEBDESKTOPCHROME annotation to
 * the WEBDESKTOP one. The PickerWheel methods cover the locator variants: several candidate
 * locators, a %s insert, an added :eq index suffix, and a locator searched inside a parent row.
 * waitUntilVisible waits for the title locator with the current driver.
 */
package com.norvavo.auto.pageobjectmodel.pages;

import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopChromeLocators;
import com.norvavo.auto.pageobjectmodel.annotation.WebDesktopLocators;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.pageobjectmodel.elements.PickerWheel;
import com.norvavo.auto.pageobjectmodel.factory.LocatorFactory;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.synchronization.SynchronizationManager;

public class ChromeSignUpView extends SignUpView {

    @Override
    public void waitUntilVisible() {
        new SynchronizationManager<>(DriverManager.getDriver()).waitUntilElementVisible(title());
    }

    /**
     * Only the parent key's annotation: the locator comes from WEBDESKTOP.
     */
    @WebDesktopLocators(id = "title")
    public ElementLocator title() {
        return new LocatorFactory().getLocator();
    }

    /**
     * The key's own annotation is blank, so the locator comes from WEBDESKTOP.
     */
    @WebDesktopChromeLocators(css = " ")
    @WebDesktopLocators(id = "title")
    public ElementLocator heading() {
        return new LocatorFactory().getLocator();
    }

    /**
     * The first locator finds nothing, so the second is used.
     */
    @WebDesktopChromeLocators(css = "#no-such-user", xpath = "//input[@id='user']")
    @Override
    public PickerWheel user() {
        return new PickerWheel(new LocatorFactory().getLocator());
    }

    @WebDesktopChromeLocators(jQuery = "#items li.item:contains('%s') button")
    @Override
    public PickerWheel markButtonOf(String name) {
        // The name replaces %s, so "Beta" gives #items li.item:contains('Beta') button.
        return new PickerWheel(new LocatorFactory().getLocatorWithInsert(name));
    }

    @WebDesktopChromeLocators(css = "#items li.item")
    @Override
    public PickerWheel row(int position) {
        // The suffix :eq(position) is added to the row selector. It is a zero-based jQuery index,
        // so position 1 selects the second li.item.
        return new PickerWheel(new LocatorFactory().getLocator(true, ":eq(" + position + ")"));
    }

    @WebDesktopChromeLocators(jQuery = ".name")
    @Override
    public PickerWheel nameIn(PickerWheel row) {
        // Passing row makes the .name lookup run inside that row rather than across the page.
        return new PickerWheel(new LocatorFactory().getLocator(), row);
    }
}
