package com.norvavo.auto.pageobjectmodel.base;

import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.factory.Locator;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Contract shared by page elements and components: initialization, optionally with format
 * arguments, and lookup of one child or a list of children by Locator or Selenium By, either typed
 * to a UIElement class or returned as ContainerElement.
 */
public interface UIElement {
    void initialize();

    boolean isInitialized();

    void initializeWithFormat(Object... formatArgs);

    <T extends UIElement> T getChild(Locator locator, Class<T> elementType);

    <T extends UIElement> T getChild(By locator, Class<T> elementType);

    ContainerElement getChild(By locator);

    <T extends UIElement> List<T> getChildren(Locator locator, Class<T> elementType);

    <T extends UIElement> List<T> getChildren(By locator, Class<T> elementType);

    List<ContainerElement> getChildren(By locator);
}
