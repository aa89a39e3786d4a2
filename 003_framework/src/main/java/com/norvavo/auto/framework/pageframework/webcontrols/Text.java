package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

/**
 * An element used to present text
 * <p>
 * */
public class Text extends TextContainer {

    private LogController logger = new LogController(Text.class);

    /**
     * Creates a Text control
     *
     * @param parentPage parent view
     * @param locator text controls locator
     */
    public Text(final UIData parentPage, String locator) {
        super(parentPage, locator);
    }

    /**
     * Creates a Text control
     *
     * @param parentPage parent view
     * @param locator text controls locator
     */
    public Text(final UIData parentPage, String locator, int index) {
        super(parentPage, locator, index);
    }

    /**
     * Returns the text enclosed within the tag
     *
     * @return the enclosed text
     */
    public String getStringValue() {
        return getText();
    }

    /**
     * Provides whether the attribute is not set to display:none
     *
     * @return true if the attribute value is not none
     */
    public Boolean isVisible() {
        return getWebElement().isDisplayed();
    }

}
