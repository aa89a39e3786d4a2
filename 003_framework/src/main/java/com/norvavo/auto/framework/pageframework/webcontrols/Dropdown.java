/*
 * Wraps a select-like element. Its options are the elements under getRootElement that match
 * getOptionsSelector, and each is wrapped in an Option. select clicks the first option whose
 * trimmed text equals the given name, ignoring case. getSelectedOption looks for an option that
 * carries a selected attribute. selectValue instead sets the value through a jQuery script and
 * then fires change. Subclasses can override the root element and the options selector to reuse
 * this lookup for other markup.
 */
package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;

public class Dropdown extends TextContainer {
    private static final String OPTION_TAG_NAME = "option";
    private static final String SELECTED = "selected";

    public Dropdown(final UIData parent, final String selector) {
        super(parent, selector);
    }



    public Dropdown(final UIData parent, final String selector, final int index) {
        super(parent, selector, index);
    }

    public void select(final String nameToSelect) {
        final String absoluteSelector = getAbsoluteSelector();
        // Null or empty names are rejected before any lookup, so this method can never pick an
        // option whose text is empty.
        if (nameToSelect == null || nameToSelect.isEmpty()) {
            throw new IllegalArgumentException("For drop down "
                    + absoluteSelector + " passing empty value");
        }
        boolean valueFound = false;
        for (final Option option : getOptions()) {
            // Only the option text is trimmed, not the argument. An option reading " Red " matches
            // "red", but an argument of " red" matches nothing and ends in IllegalStateException.
            if (nameToSelect.equalsIgnoreCase(option.getText().trim())) {
                option.select();
                valueFound = true;
                break;
            }
        }
        if (!valueFound) {
            throw new IllegalStateException("Couldn't find option with name " + nameToSelect + " in drop down " +
                    absoluteSelector);
        }
    }

    public ArrayList<Option> getOptions() {
        final List<WebElement> elements = getRootElement().findElements(By.cssSelector(getOptionsSelector()));
        final ArrayList<Option> result = new ArrayList<Option>(elements.size());
        for (final WebElement element : elements) {
            final Option option = new Option(element);
            result.add(option);
        }
        return result;
    }

    protected WebElement getRootElement() {
        return getWebElement();
    }

    public Option getSelectedOption() {
        final ArrayList<Option> options = getOptions();
        // The scan runs backwards, so the last option with a non-null selected attribute wins.
        // With A, B(selected), C, the reversed order is C, B, A and the scan stops at B. If no
        // option has the attribute, the loop ends on the original first option, which is returned.
        // With no options at all, null is returned.
        Collections.reverse(options);
        Option currentOption = null;
        for (final Option o : options) {
            currentOption = o;
            if (currentOption.getAttribute(SELECTED) != null) {
                break;
            }
        }
        return currentOption;
    }

    protected String getOptionsSelector() {
        return OPTION_TAG_NAME;
    }

    public static class Option {
        private WebElement wrapped;

        public Option(final WebElement wrapped) {
            this.wrapped = wrapped;
        }

        public String getAttribute(final String attr) {
            return wrapped.getAttribute(attr);
        }

        public String getText() {
            return wrapped.getText();
        }

        public void select() {
            wrapped.click();
        }

        public WebElement getWrapped() {
            return wrapped;
        }
    }

    protected void selectValue(final String valueToSelect) {
        syncHelper.waitForElementAppearanceChanged(this, true);
        final String selector = getAbsoluteSelector();
        // The value is passed as a script argument so quotes in it cannot break the script
        ((JavascriptExecutor) getDriver()).executeScript("var select = $('" + selector + "'); select[0].value = arguments[0]; select.change(); return null;", valueToSelect);
    }
}
