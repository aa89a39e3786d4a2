package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;

import org.openqa.selenium.WebElement;

/**
 * An element that holds text
 */
public abstract class TextContainer extends BaseHtmlElement {

    /**
     * Creates an TextContainer control
     *
     * @param parent   parent view
     * @param selector locator
     */
    public TextContainer(final UIData parent, String selector) {
        super(parent, selector);
    }

    /**
     * Creates an TextContainer control
     *
     * @param parent   parent view
     * @param selector locator
     */
    public TextContainer(final UIData parent, String selector, int index) {
        super(parent, selector, index);
    }


    /**
     * @return text displayed on the element
     */
    public String getText() {
        WebElement element = getWebElement();
        return element.getText();
    }

}
