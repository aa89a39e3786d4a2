/*
 * Works with an HTML select list. It gathers the option children, clicks the option whose trimmed
 * text matches a name ignoring case, and finds the option that carries a selected attribute.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.base.LocatedBy;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;

import java.util.List;

public class SelectList extends BaseElement {

    public SelectList(LazyWebElement element) {
        super(element);
    }

    public List<ContainerElement> getOptions(){
        return getChildren(LocatedBy.tagName("option"));
    }

    public void select(String nameToSelect) {
        // A null or empty name is rejected before any element lookup.
        if(nameToSelect==null || nameToSelect.isEmpty()) {
            throw new IllegalArgumentException("Empty value passed to SelectList");
        }
        boolean valueFound = false;
        // Options are fetched again and scanned in order, and only the first match is clicked; for
        // example, an option " Red " matches a request for "red".
        for(ContainerElement option: this.getOptions()) {
            if(nameToSelect.equalsIgnoreCase(option.getText().trim())) {
                option.click();
                valueFound = true;
                break;
            }
        }

        // Throws when no option matched, so the selection is never left unchanged without notice.
        if(!valueFound) {
            throw new IllegalStateException("Couldn't find option with name " + nameToSelect);
        }
    }

    /**
     * Selected options are marked with the attribute "selected"
     * @return - the container element of the selected item, null if nothing is selected
     */
    public ContainerElement getSelectedOption() {
        for(ContainerElement option: this.getOptions()) {
            // Any non-null selected attribute counts, so the first such option in document order
            // is returned.
            if(option.getAttributeValue("selected") != null) {
                return option;
            }
        }

        return null;
    }
}
