package com.norvavo.auto.framework.pageframework.webcontrols;

import com.norvavo.auto.framework.pageframework.UIData;
import com.norvavo.auto.framework.pageframework.web.AbstractPageChunk;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * An input element with type="radio" is a radio button.
 * The radio button is a part of a group of buttons. Only one button
 * could be selected a time.
 * <p>
 * This element is usually presented by a radio button followed
 * by a label (label tag).
 * <p>
 * Each radio button should contain valid value of the
 * att: <strong>value</strong>
 */
public class RadioButton extends AbstractPageChunk {

    public RadioButton(UIData parentPage, String locator) {
        super(parentPage, locator);
    }

    public RadioButton(UIData parentPage, String locator, int index) {
        super(parentPage, locator, index);
    }

    public String getSelected(){
        int selectedIndex = 0;
        List<WebElement> radioButtons;
            radioButtons = ((WebDriver) getDriver()).findElements(By.cssSelector(getAbsoluteSelector()));
            for (int i = 0; i < radioButtons.size(); i++){
                if (radioButtons.get(i).isSelected()){
                    selectedIndex = i;
                }
            }
        return radioButtons.get(selectedIndex).getText();
    }

    @Override
    public void click() {
        WebElement radioButton = getWebElement();
        radioButton.click();

    }

    public boolean isSelected() {
        WebElement radioButton = getWebElement();
        return radioButton.isSelected();
    }

    /**
     * Overridden so that building the chunk does not wait for it to become visible.
     */
    @Override
    protected void waitUntilVisible() {
// does not wait for visibility
    }
}
