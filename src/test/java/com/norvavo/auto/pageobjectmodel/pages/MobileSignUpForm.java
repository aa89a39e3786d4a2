package com.norvavo.auto.pageobjectmodel.pages;

/**
 * The sign-up form as a mobile app shows it.
 */
public class MobileSignUpForm extends SignUpForm {
}
