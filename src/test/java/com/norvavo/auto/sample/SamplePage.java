package com.norvavo.auto.sample;

import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.pageobjectmodel.annotation.Locate;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.elements.Text;

/**
 * A user's page component for pages/sample.html: found by id on every web platform.
 */
public class SamplePage extends BaseComponent {
    /**
     * Private is enough: the factory fills the field and getHeading reads it.
     */
    @Locate(css = "#heading", on = Platform.WEB)
    private Text heading;

    public String getHeading() {
        return heading.getText();
    }
}
