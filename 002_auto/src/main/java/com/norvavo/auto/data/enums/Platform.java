package com.norvavo.auto.data.enums;

/**
 * The Platform enumeration contains the platforms a page object can be implemented for. Each
 * platform falls back to a more general one; WEB and MOBILE are the roots and fall back to null.
 */
public enum Platform {
    /**
     * Each fallback must be declared above the entry that uses it, because Java rejects forward
     * references to enum constants here.
     */
    WEB(null, "Web"),
    WEBDESKTOP(WEB, "WebDesktop"),
    WEBDESKTOPFIREFOX(WEBDESKTOP, "WebDesktopFirefox"),
    WEBDESKTOPIE(WEBDESKTOP, "WebDesktopIE"),
    WEBDESKTOPSAFARI(WEBDESKTOP, "WebDesktopSafari"),
    WEBDESKTOPCHROME(WEBDESKTOP, "WebDesktopChrome"),
    WEBDESKTOPEDGE(WEBDESKTOP, "WebDesktopEdge"),
    WEBMOBILE(WEB, "WebMobile"),
    WEBMOBILEPHONE(WEBMOBILE, "WebMobilePhone"),
    WEBIOSPHONE(WEBMOBILEPHONE, "WebIOSPhone"),
    WEBANDROIDPHONE(WEBMOBILEPHONE, "WebAndroidPhone"),
    WEBMOBILETABLET(WEBMOBILE, "WebMobileTablet"),
    WEBIOSTABLET(WEBMOBILETABLET, "WebIOSTablet"),
    WEBANDROIDTABLET(WEBMOBILETABLET, "WebAndroidTablet"),
    WEBMOBILESMALLTABLET(WEBMOBILE, "WebMobileSmallTablet"),
    WEBIOSSMALLTABLET(WEBMOBILESMALLTABLET, "WebIOSSmallTablet"),
    WEBANDROIDSMALLTABLET(WEBMOBILESMALLTABLET, "WebAndroidSmallTablet"),
    /**
     * MOBILE is the second root, so following fallbacks from any MOBILE entry never reaches WEB.
     */
    MOBILE(null, "Mobile"),
    MOBILEANDROID(MOBILE, "MobileAndroid"),
    MOBILEANDROIDPHONE(MOBILEANDROID, "MobileAndroidPhone"),
    MOBILEANDROIDTABLET(MOBILEANDROID, "MobileAndroidTablet"),
    MOBILEANDROIDSMALLTABLET(MOBILEANDROID, "MobileAndroidSmallTablet"),
    MOBILEIOS(MOBILE, "MobileIOS"),
    MOBILEIOSPHONE(MOBILEIOS, "MobileIOSPhone"),
    MOBILEIOSTABLET(MOBILEIOS, "MobileIOSTablet"),
    MOBILEIOSSMALLTABLET(MOBILEIOS, "MobileIOSSmallTablet");

    private final Platform fallback;
    private final String friendlyName;

    Platform(Platform fallback, String friendlyName) {
        this.fallback = fallback;
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Platform getFallback() {
        return fallback;
    }

    /**
     * Looks up a platform by its factory key, its name or friendly name, ignoring case and
     * underscores, so "WebDesktopChrome" and "WEB_DESKTOP_CHROME" both give WEBDESKTOPCHROME.
     * Null when the key is null or unknown.
     */
    public static Platform getPlatform(String factoryKey) {
        if (factoryKey == null) {
            return null;
        }
        // Only name() is compared. "webDesktop_Chrome" becomes "WEBDESKTOPCHROME" and matches, but
        // a key with spaces, such as "Web Desktop", gives null. A friendly name matches only
        // because, upper-cased, it equals the constant name.
        String name = factoryKey.replace("_", "").toUpperCase();
        for (Platform platform : values()) {
            if (platform.name().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
