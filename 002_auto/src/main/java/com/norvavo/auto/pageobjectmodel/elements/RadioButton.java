package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.base.LocatedBy;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.helper.EnvironmentHelper;
import com.norvavo.auto.util.helper.QueryHelper;

import java.util.List;

public class RadioButton extends BaseElement {

    public RadioButton(LazyWebElement element) {
        super(element);
    }

    /**
     *
     * This method should only be used once you have already asserted that a set of radio buttons
     * all share the same "name" attribute value. Therefore, the current method is invoked from the
     * instance of RadioButton.
     *
     * @return The actual selected radio button from the pre-defined name list.
     */
    public RadioButton getSelected() {
        // Every radio button sharing this element's "name" attribute is treated as one group.
        String name = getAttributeValue("name");
        // The search covers the whole page, not just this button's container.
        List<RadioButton> allButtons = QueryHelper.findElements(LocatedBy.name(name), RadioButton.class);

        for (RadioButton button : allButtons) {
            if (button.isSelected()) {
                return button;
            }
        }
        // Returns null rather than throwing when no button in the group is selected, so callers
        // must check for null.
        logger.error("No RadioButton with name [" + name + "] is currently selected.");
        return null;
    }

    /**
     * Returns whether or not the current radio button is selected or not. Radio buttons are singular
     * and purposely detached from each other. They are each uniquely identified by their selected state.
     *
     * @return Is the radio button selected or not?
     */
    public boolean isSelected() {
        // On mobile drivers the "checked" attribute decides; a missing or non-"true" value means
        // unselected.
        if (EnvironmentHelper.isAndroid(DriverManager.getDriver()) || EnvironmentHelper.isiOS(DriverManager.getDriver())) {
            return Boolean.parseBoolean(getAttributeValue("checked"));
        }
        // Browsers use the standard selected state.
        return this.getWebElement().isSelected();
    }
}
