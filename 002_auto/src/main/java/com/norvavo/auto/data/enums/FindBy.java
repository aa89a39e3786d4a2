/*
 * Lists locator strategy kinds. Each constant stores the string passed to its constructor, and
 * toString returns that string instead of the constant's name.
 */
package com.norvavo.auto.data.enums;

public enum FindBy {
    ACCESSIBILITYID(""),
    ID(""),
    CSS(""),
    XPATH(""),
    JQUERY(""),
    JAVASCRIPT(""),
    NAME(""),
    UIAUTOMATOR(""),
    IOSCLASSCHAIN(""),
    IOSNSPREDICATE(""),
    IOSUIAUTOMATION(""),
    LINKTEXT(""),
    TAGNAME(""),
    CLASSNAME("");

    private final String name;

    FindBy(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
