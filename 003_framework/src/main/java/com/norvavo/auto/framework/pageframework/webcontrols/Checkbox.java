package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;

/**
 * An input element with type="checkbox" is a check box that has two possible
 * states - checked and unchecked. When the box is checked, your application
 * sends the check box's value over to the server. The default value for a check
 * box is "on".
 * <p>
 * A check box belongs to a group of check boxes, when all check boxes belonging
 * to the group have the same value in their name attribute.
 * <p>
 * The checked attribute, <strong>checked</strong>, indicates if the check box
 * is checked or not.
 *
 * <p>
 * Example:
 * <input type="checkbox" name="answer" value="yes" ></input>
 */
public class Checkbox extends BaseHtmlElement {

    /**
     * Creates a checkbox control
     *
     * @param parentPage view
     * @param locator    checkboxes  locator
     */
    public Checkbox(final UIData parentPage, String locator) {
        super(parentPage, locator);
    }

    /**
     * Creates a checkbox control based on an index
     *
     * @param parentPage view
     * @param locator    checkboxes  locator
     * @param index      index of checkbox to interact with
     */

    public Checkbox(final UIData parentPage, String locator, int index) {
        super(parentPage, locator, index);
    }

    /**
     * Checks if option is selected
     *
     * @return true if checkbox is selected
     */
    public boolean isSelected() {
        WebElement checkbox = getWebElement();
        return checkbox.isSelected();
    }

    /**
     * Checks the checkbox
     */
    public void check() {
        // Mobile runs use the plain element click. A checked box is not clicked, as that would
        // uncheck it.
        if(env.getIsMobileTest()) {
            if (!isSelected()) {
                super.click();
            }
        }
        else {
            // The desktop path clicks through jQuery, so the page must load jQuery, and the
            // absolute selector must not contain a single quote.
            waitToChangeVisibility(true);
            if (!isSelected()) {
                ((JavascriptExecutor) getDriver()).executeScript("jQuery('" + getAbsoluteSelector() + "').click()");
            }
        }
    }
}
