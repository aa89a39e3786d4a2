/*
 * Names a fixed set of driver configurations as plain enum constants with no fields, constructors
 * or methods, so any behavior tied to a constant lives in code that switches on it or compares
 * against it.
 */
package com.norvavo.auto.framework.pageframework.util.environment;

/**
 * The enum to handle all the drivers configurations
 */
public enum Driver {
    /**
     * Declaration order sets each constant's ordinal and the order of values();
     * CONFIGURED_WEB_DRIVER has ordinal 0, so inserting or reordering constants shifts the ordinal
     * of every later one.
     */
    CONFIGURED_WEB_DRIVER,
    CONFIGURED_MOBILE_WEB_DRIVER,
    DC_IOS_SS,
    DC_ANDROID_SS,
    DC_IOS_SS_MW,
    DC_ANDROID_SS_MW,
    REMOTE_IOS_DEVICE,
    REMOTE_ANDROID_DEVICE,
    AC_US_IPAD_AIR_2_WEB,
    AC_EU_IPOD_TOUCH_5GEN,
    AC_EU_IPHONE_6,
    AC_EU_IPAD_MINI,
    AC_US_IPOD_TOUCH_5GEN,
    AC_EU_IPHONE_5,
    AC_US_ATT_IPHONE_5,
    AC_EU_IPHONE_5S,
    AC_EU_IPAD_AIR_2,
    AC_US_ATT_IPHONE_5S,
    AC_US_ATT_IPHONE_6P,
    AC_EU_IPHONE_6P,
    AC_US_VERIZON_IPHONE_6_8_3,
    AC_US_VERIZON_IPHONE_6_8_2,
    AC_US_IPHONE_6_8_4_1,
    AC_US_IPHONE_6_9_0_1,
    AC_US_IPAD_AIR,
    AC_US_IPAD_AIR_2,
    AC_US_IPAD_AIR_8_4_1,
    AC_US_IPAD_MINI,
    AC_US_HTC_ONE,
    AC_EU_HTC_ONE,
    /**
     * Distinct from AC_US_LG_G3 further down; constants compare by identity, so code handling one
     * of them does not cover the other.
     */
    AC_LG_G3,
    AC_US_SAMSUNG_GALAXY_S6,
    AC_EU_SAMSUNG_GALAXY_S6,
    AC_US_SAMSUNG_GALAXY_S6_A,
    AC_US_SAMSUNG_GALAXY_S5,
    AC_EU_SAMSUNG_GALAXY_S5,
    AC_US_SAMSUNG_GALAXY_S5_R7,
    AC_US_SAMSUNG_GALAXY_S5_V,
    AC_US_SAMSUNG_GALAXY_S4,
    AC_EU_SAMSUNG_GALAXY_S4,
    AC_US_SAMSUNG_GALAXY_NOTE3,
    AC_EU_SAMSUNG_GALAXY_NOTE3,
    AC_US_SAMSUNG_GALAXY_TAB3_7,
    AC_US_SAMSUNG_GALAXY_TAB3_10,
    AC_EU_SAMSUNG_GALAXY_TAB3_10,
    AC_EU_SAMSUNG_GALAXY_TAB3_7,
    AC_US_NEXUS_7_4_4,
    AC_US_NEXUS_7_5_1_1,
    /**
     * valueOf matches names exactly and case-sensitively, so this constant is found only by the
     * mixed-case string "AC_Nexus_7_US_PHONE" and not by an all-uppercase spelling.
     */
    AC_Nexus_7_US_PHONE,
    AC_EU_NEXUS_7,
    AC_US_HTC_NEXUS_9,
    AC_US_LG_G3,
    AC_US_ASUS_ZENFONE_5,
    AC_EU_ASUS_ZENFONE_5,
    AC_US_MOTO_G,
    AC_EU_MOTO_G,
    AC_US_SONY_ERICSON_XPERIA_Z,
    AC_EU_SONY_ERICSON_XPERIA_Z1,
    AC_US_MOTO_X,
    AC_EU_MOTO_X,
    AC_US_LGW_OPTIMUS_L5,
    AC_EU_LGW_OPTIMUS_L5,
    // BROWSER STACK devices
    BS_CHROME_ANDROID_NEXUS_7,
    /**
     * The grouping comments are not part of the enum's data, so a constant's group cannot be
     * queried at runtime.
     */
    BS_SAFARI_IOS_IPAD_AIR_2,
    BS_SAFARI_IOS_IPHONE_6S_91,
    BS_SAFARI_IOS_IPAD_MINI_91,
    BS_SAFARI_IOS_IPAD_AIR_2_91,
    BS_SAFARI_IOS_IPHONE_6_83,
    // LOCAL mobile web devices
    LOCAL_NEXUS_NINE_MOBILE_WEB,
    LOCAL_ANDROID_DEVICE_MOBILE_WEB,
    LOCAL_IPAD_MOBILE_WEB,
    LOCAL_IPHONE_MOBILE_WEB,
    LOCAL_NEXUS_SEVEN_DEVICE,
    LOCAL_ANDROID_MOBILE,
    LOCAL_ANDROID_TABLET,
    SIM_IPAD_MOBILE_WEB,
    SIM_IPHONE_MOBILE_WEB,
    // LOCAL native devices
    LOCAL_SIM_IPHONE_FIVE,
    LOCAL_SIM_IPHONE_FIVE_S,
    LOCAL_SIM_IPHONE_SIX,
    LOCAL_SIM_IPHONE_SIX_PLUS,
    LOCAL_SIM_IPAD,
    LOCAL_IPAD_DEVICE,
    LOCAL_IPHONE_DEVICE,
    LOCAL_GENERIC_DEVICE,
    // LOCAL generic drivers
    LOCAL_GENERIC_DRIVER,
    // Applause Cloud native and web
    AC_ANDROID_TABLET_NATIVE,
    AC_ANDROID_TABLET_WEB,
    AC_ANDROID_PHONE_NATIVE,
    AC_ANDROID_PHONE_WEB,
    AC_ANDROID_STABLET_NATIVE,
    AC_ANDROID_STABLET_WEB,
    AC_IOS_TABLET_NATIVE,
    AC_IOS_TABLET_WEB,
    AC_IOS_PHONE_NATIVE,
    AC_IOS_PHONE_WEB,
    AC_IOS_STABLET_NATIVE,
    AC_IOS_STABLET_WEB,
    // Selendroid
    SELENDROID;
}
