/*
 * Describes the item list on elements.html for ComponentFactory. rows builds one Row component per
 * matching li, and each Row searches for its name and button inside that li. names gathers the
 * name texts directly, and box is the list container used for ad-hoc child lookups.
 */
package com.norvavo.auto.pageobjectmodel.pages;

import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.pageobjectmodel.annotation.Locate;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.elements.Button;
import com.norvavo.auto.pageobjectmodel.elements.ContainerElement;
import com.norvavo.auto.pageobjectmodel.elements.Text;

import java.util.List;

/**
 * The item list of pages/elements.html: a list of row components, each with its own fields.
 */
public class ItemList extends BaseComponent {
    @Locate(css = "#items li.item", on = Platform.WEB)
    public List<Row> rows;

    @Locate(css = "#items li.item .name", on = Platform.WEB)
    public List<Text> names;

    @Locate(id = "items", on = Platform.WEB)
    public ContainerElement box;

    /**
     * Its relative locators, .name and button, are resolved inside one row, not across the whole
     * page.
     */
    public static class Row extends BaseComponent {
        @Locate(css = ".name", on = Platform.WEB)
        public Text name;

        @Locate(tagName = "button", on = Platform.WEB)
        public Button mark;
    }
}
