package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;

/**
 * An html input element with type="text" is an edit control that holds
 * text entered by the user.
 * <p>
 * Function declarations:
 * 1. setText - Receives string, and sets it as edits box text
 * 2. clearText - clears text edit box
 * 3. getText - Returns text from edit box.
 * <p>
 * Example:
 * <input type="text" name="answer" value="yes"></input>
 */
public class EditField extends BaseHtmlElement {
    /**
     * Creates an edit field control
     *
     * @param parentPage view
     * @param locator    of the edit field
     */
    public EditField(UIData parentPage, String locator) {
        super(parentPage, locator);
    }

    /**
     * Creates an edit field control
     *
     * @param parentPage view
     * @param locator    of the edit field
     */
    public EditField(UIData parentPage, String locator, int index) {
        super(parentPage, locator, index);
    }

    /**
     * Set text to edit box
     *
     * @param text to set to a edit field
     */
    public void setText(final String text) {
        WebElement edit = getWebElement();
        edit.sendKeys(text);
    }

    /**
     * Clears edit text box
     */
    public void clearText() {
        WebElement edit = getWebElement();
        edit.clear();
    }

    /**
     * Text edit value
     */
    public String getText() {
        WebElement edit = getWebElement();
        return edit.getAttribute("value");
    }

    /**
     * Enter selected key
     *
     * @param key
     */
    public void sendKey(Keys key) {
        getWebElement().sendKeys(key);
    }

    /**
     * Enter selected keys
     *
     * @param key1
     * @param key2
     */
    public void sendKey(Keys key1, Keys key2) {
        getWebElement().sendKeys(key1, key2);
    }

}
