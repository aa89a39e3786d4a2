/*
 * Maps the sign-up form on elements.html onto typed element fields that ComponentFactory fills per
 * platform. signUp drives them in order: it clears the user box, types the name, clicks submit and
 * reads the result text. Only user has a MOBILE locator; the other fields are located on WEB
 * platforms alone, and on MOBILE the factory builds MobileSignUpForm.
 */
package com.norvavo.auto.pageobjectmodel.pages;

import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.pageobjectmodel.annotation.Implementation;
import com.norvavo.auto.pageobjectmodel.annotation.Locate;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.elements.Button;
import com.norvavo.auto.pageobjectmodel.elements.Checkbox;
import com.norvavo.auto.pageobjectmodel.elements.Image;
import com.norvavo.auto.pageobjectmodel.elements.Link;
import com.norvavo.auto.pageobjectmodel.elements.RadioButton;
import com.norvavo.auto.pageobjectmodel.elements.SelectList;
import com.norvavo.auto.pageobjectmodel.elements.Text;
import com.norvavo.auto.pageobjectmodel.elements.TextBox;
import com.norvavo.auto.util.analytics.AnalyticsCall;

/**
 * The sign-up form of pages/elements.html; on mobile platforms MobileSignUpForm is built instead.
 */
@Implementation(is = MobileSignUpForm.class, on = Platform.MOBILE)
public class SignUpForm extends BaseComponent {
    /**
     * Located for WEBDESKTOP rather than WEB, so a WEBMOBILE platform, whose fallback reaches WEB
     * without passing WEBDESKTOP, gets no id locator for user.
     */
    @Locate(id = "user", on = Platform.WEBDESKTOP)
    @Locate(accessibilityId = "user", on = Platform.MOBILE)
    public TextBox user;

    @Locate(id = "submit", on = Platform.WEB)
    public Button submit;

    @Locate(id = "result", on = Platform.WEB)
    public Text result;

    @Locate(id = "agree", on = Platform.WEB)
    public Checkbox agree;

    @Locate(id = "red", on = Platform.WEB)
    public RadioButton red;

    @Locate(id = "blue", on = Platform.WEB)
    public RadioButton blue;

    @Locate(id = "size", on = Platform.WEB)
    public SelectList size;

    @Locate(id = "help", on = Platform.WEB)
    public Link help;

    @Locate(id = "logo", on = Platform.WEB)
    public Image logo;

    @AnalyticsCall
    public String signUp(String name) {
        // Clearing first stops text left by an earlier call from joining the new name.
        user.clearText();
        user.sendKeys(name);
        submit.click();
        return result.getText();
    }
}
