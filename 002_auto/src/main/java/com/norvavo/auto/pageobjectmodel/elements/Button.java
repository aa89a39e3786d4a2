/*
 * Wraps a clickable element and returns its visible text, turning a NullPointerException from the
 * lazy element into an empty string with a debug log.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;

public class Button extends BaseElement {

    public Button(LazyWebElement element) {
        super(element);
    }

    public String getText() {
        // Callers get "" instead of an exception when the element has no text.
        try {
            return element.getText();
        } catch (NullPointerException npe) {
            logger.debug("Button has no text attribute. Returning empty string.");
            return "";
        }
    }
}
