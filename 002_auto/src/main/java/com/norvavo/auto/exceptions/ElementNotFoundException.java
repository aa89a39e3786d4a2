package com.norvavo.auto.exceptions;

import com.norvavo.auto.pageobjectmodel.by.ElementLocator;

public class ElementNotFoundException extends RuntimeException {
    /**
     * Instantiates a new ElementNotFoundException.
     *
     * @param elementLocator Type of element locator used to find the element
     */
    public ElementNotFoundException(ElementLocator elementLocator) {
        // The message reads both the description and the full locator list. A null elementLocator
        // throws NullPointerException here instead.
        super(String.format("Element [%s] was not found. Attempted to locate using [%s]",
                elementLocator.getDescription(), elementLocator.getAllLocatorsAsString()));
    }
}
