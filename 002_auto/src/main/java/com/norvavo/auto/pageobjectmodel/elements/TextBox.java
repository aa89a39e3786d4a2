package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;

public class TextBox extends BaseElement {

    public TextBox(LazyWebElement element) {
        super(element);
    }

    /**
     * Simulate typing into the element using the provided string
     * @param keysToSend string of keys that should be sent to the element
     */
    public void sendKeys(String keysToSend) {
        element.sendKeys(keysToSend);
    }

    /**
     * Clears the current text content from the element
     */
    public void clearText() {
        element.clear();
    }

    /**
     * Returns the text value currently set in the text field
     *
     * @return the current text content of the text element
     */
    public String getCurrentText() {
        return element.getAttribute("value");
    }
}
