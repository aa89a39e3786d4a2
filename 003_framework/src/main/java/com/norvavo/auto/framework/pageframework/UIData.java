package com.norvavo.auto.framework.pageframework;

import java.util.Set;

import org.openqa.selenium.WebDriver;

/**
 * UIData provides a basis for page objects.
 */
public interface UIData {

    /**
     * The parent and children links let a page object resolve its absolute selector from its
     * ancestors.
     */
    WebDriver getDriver();

    Set<UIData> getChildren();

    UIData getParent();

    void addChild(UIData uiData);

    String getSelector();

    String getAbsoluteSelector();

}
