package com.norvavo.auto.framework.pageframework.util.environment;

/*
 * ConfigFactoryEnum:
 * This is an Enum to use as overridable default values for locator override.
 * This allows for a simple structure that can be used to create a fallback for the locators.
 * This Enum defines a root entry called hybrid, and individual nodes of platform/devices.
 * The parent node of each platform/device can be defined in the 1st argument to the enum
 * The locatorAnnotation is used to match the key in locators.json for each type.
 * In your page class, use the locator override search using the parent and child refs.
 * It will allow a simple set of fallback Locators.
 * If there is no fall back available or the node or hybrid entries, there is no fallback
 */

public enum ConfigFactoryEnum {
    //Root node
    HYBRID(null,"hybrid"),

    //Device Platform nodes
    ANDROID(HYBRID,"android"),
    /**
     * Each node names its fallback parent; lookups walk getParent() until null.
     */
    ANDROIDPHONE(ANDROID,"androidPhone"),
    ANDROIDTABLET(ANDROID,"androidTablet"),
    ANDROIDSMALLTABLET(ANDROID,"androidSmallTablet"),

    IOS(HYBRID,"iOS"),
    IOSPHONE(IOS,"iOSPhone"),
    IOSTABLET(IOS,"iOSTablet"),
    IOSSMALLTABLET(IOS,"iOSSmallTablet"),

    // Linked Device Platform nodes
    HYBRIDPHONE(HYBRID, "hybridPhone"),
    HYBRIDTABLET(HYBRID, "hybridTablet"),
    HYBRIDSMALLTABLET(HYBRID, "hybridSmallTablet"),

    //At the end of the List
    WEB(null, "web"),
    WEBDESKTOP(WEB,"webDesktop"),
    WEBMOBILE(WEB,"webMobile"),
    /**
     * Web tree is three levels deep: for example WEBIOSTABLET falls back to WEBTABLET, then
     * WEBMOBILE, then WEB.
     */
    WEBTABLET(WEBMOBILE,"webTablet"),
    WEBIOSTABLET(WEBTABLET,"webiOSTablet"),
    WEBANDROIDTABLET(WEBTABLET,"webAndroidTablet"),
    WEBPHONE(WEBMOBILE,"webPhone"),
    WEBIOSPHONE(WEBPHONE,"webiOSPhone"),
    WEBANDROIDPHONE(WEBPHONE,"webAndroidPhone"),
    WEBSMALLTABLET(WEBMOBILE,"webSmallTablet"),
    WEBIOSSMALLTABLET(WEBSMALLTABLET,"webiOSSmallTablet"),
    WEBANDROIDSMALLTABLET(WEBSMALLTABLET,"webAndroidSmallTablet");


    // - - - - Members
    private ConfigFactoryEnum parent = null;
    private String locatorAnnotation = null;


    /**
     * platformString becomes the key looked up in locators.json; it is case-sensitive, as in
     * "iOSPhone".
     */
    ConfigFactoryEnum(ConfigFactoryEnum parent, String platformString) {
        this.parent = parent;
        this.locatorAnnotation = platformString;
    }

    /**
     * Returns null for the roots HYBRID and WEB, which ends a fallback walk.
     */
    public ConfigFactoryEnum getParent(){
        return parent;
    }

    public String getAnnotationName(){
        return locatorAnnotation;
    }
}
