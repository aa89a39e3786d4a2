package com.norvavo.auto.data.enums;

/**
 * The LocatorStrategyType enumeration contains the values
 * of the driver-utilized element strategy selectors.
 */
public enum LocatorStrategyType {
    CSS("ByCssSelector"),
    XPATH("ByXPath"),
    JQUERY("ByJQuery"),
    ACCESSIBILITY("ByAccessibilityId"),
    UIAUTOMATOR("ByUIAutomator"),
    CLASSNAME("ByClassName"),
    ID("ById"),
    CLASSCHAIN("ByIOSClassChain"),
    NSPREDICATE("ByIOSNSPredicate"),
    UIAUTOMATION("ByIOSUIAutomation"),
    LINKTEXT("ByLinkText"),
    NAME("ByName"),
    TAG("ByTagName"),
    JAVASCRIPT("ByJavaScript");

    private final String name;

    LocatorStrategyType(String desc) {
        this.name = desc;
    }

    /**
     * The getByName method returns the enum value that corresponds to the String name.
     * This method is intended to support the switch statements for locator generation
     * @param name the locator strategy name
     * @return the matching LocatorStrategyType
     */
    public static LocatorStrategyType getByName(String name){
        // Matching is exact and case-sensitive, against the names toString() gives.
        if(name.equals("ById")){
            return ID;
        } else if(name.equals("ByCssSelector")){
            return CSS;
        } else if(name.equals("ByXPath")){
            return XPATH;
        } else if(name.equals("ByJQuery")){
            return JQUERY;
        } else if(name.equals("ByAccessibilityId")){
            return ACCESSIBILITY;
        } else if(name.equals("ByUIAutomator")){
            return UIAUTOMATOR;
        } else if(name.equals("ByClassName")){
            return CLASSNAME;
        } else if(name.equals("ByIOSClassChain")){
            return CLASSCHAIN;
        } else if(name.equals("ByIOSNSPredicate")){
            return NSPREDICATE;
        } else if(name.equals("ByIOSUIAutomation")){
            return UIAUTOMATION;
        } else if(name.equals("ByLinkText")){
            return LINKTEXT;
        } else if(name.equals("ByName")){
            return NAME;
        } else if(name.equals("ByTagName")){
            return TAG;
        } else if(name.equals("ByJavaScript")){
            return JAVASCRIPT;
        } else {
            // Any unknown name, including a different letter case, ends in a RuntimeException; a
            // null name throws NullPointerException first.
            throw new RuntimeException("Trouble getting enum with name = " + name);
        }
    }

    // Returns the locator strategy name of this enum value
    @Override
    public String toString(){
        // Gives the By-style name, not the constant name, so valueOf(toString()) does not
        // round-trip.
        return name;
    }
}
