package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;

/**
 * The HTML <button> tag is a native button element (any attribute that applies
 * to any HTML element can also be applied here).
 * <p>
 * One use of a button is within a form's element to allow the form to perform
 * special processing such as server-side validation. Buttons within forms of
 * type "submit" and "reset" perform the actions these names imply.
 * <p>
 * A button that is not a submit or reset button must have a JavaScript action
 * associated (such as an onClick event). This is normally done using framework
 * or custom JavaScript. Example:
 * <p>
 * <p>
 * <pre>
 * {@code
 * <button type="button" onClick="MessageBox()">Click this</button>
 * }
 * </pre>
 * <p>
 * In one use case we could submit a form with multiple submit buttons.
 */
public class Button extends TextContainer {

    /**
     * Creates a Button control
     *
     * @param parentPage parent view
     * @param locator    button controls locator
     */
    public Button(final UIData parentPage, String locator) {
        super(parentPage, locator);
    }

    /**
     * Creates a Button control
     *
     * @param parentPage parent view
     * @param locator    button controls locator
     */
    public Button(final UIData parentPage, String locator, int index) {
        super(parentPage, locator, index);
    }
}
