/*
 * Reads an image element's src and alt attributes and its rendered height and width, both of which
 * come from the element's Size, so the sizes are in pixels.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;

public class Image extends BaseElement {

    public Image(LazyWebElement element) {
        super(element);
    }

    public String getImageSrc() {
        return element.getAttribute("src");
    }

    public String getImageAltText() {
        return element.getAttribute("alt");
    }

    public int getHeight() {
        return element.getSize().height;
    }

    public int getWidth () {
        return element.getSize().width;
    }
}
