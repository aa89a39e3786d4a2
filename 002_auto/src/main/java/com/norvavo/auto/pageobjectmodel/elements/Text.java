/*
 * Returns a text element's visible text, giving an empty string with a debug log when the lazy
 * element throws a NullPointerException.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;

public class Text extends BaseElement {

    public Text(LazyWebElement element) {
        super(element);
    }

    public String getText() {
        try {
            return element.getText();
        } catch (NullPointerException npe) {
            logger.debug("Button has no text attribute. Returning empty string.");
            return "";
        }
    }
}
