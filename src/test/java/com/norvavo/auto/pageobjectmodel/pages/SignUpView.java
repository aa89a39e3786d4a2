package com.norvavo.auto.pageobjectmodel.pages;

import com.norvavo.auto.pageobjectmodel.base.BaseView;
import com.norvavo.auto.pageobjectmodel.configurations.WebDesktopChrome;
import com.norvavo.auto.pageobjectmodel.elements.PickerWheel;

/**
 * pages/elements.html in the older page-object layer; PageObjectFactory builds ChromeSignUpView
 * for the WEBDESKTOPCHROME factory key.
 */
@WebDesktopChrome(ChromeSignUpView.class)
public abstract class SignUpView extends BaseView {

    /**
     * Implemented per factory key; ChromeSignUpView supplies these with its own locators.
     */
    public abstract PickerWheel user();

    public abstract PickerWheel markButtonOf(String name);

    public abstract PickerWheel row(int position);

    public abstract PickerWheel nameIn(PickerWheel row);
}
