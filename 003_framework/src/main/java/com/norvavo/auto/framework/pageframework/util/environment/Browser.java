package com.norvavo.auto.framework.pageframework.util.environment;

// TODO Most of these devices should have classes organized somehow.

/**
 * Represents the environment requested when driving the test, such as local FireFox, cloud android web.
 */
public enum Browser {
    //DeviceCloud SS
    DC_IOS_SS,
    /**
     * Prefixes group the execution target: DC device cloud, REMOTE Selenium server, AC AutoCrowd,
     * BS BrowserStack, LOCAL and SIM local devices or simulators.
     */
    DC_ANDROID_SS,

    //Device Cloud Management Window
    DC_IOS_SS_MW,
    DC_ANDROID_SS_MW,

    REMOTE_IOS_DEVICE,
    REMOTE_ANDROID_DEVICE,

    // Local Browser
    FIREFOX,
    CHROME,
    SAFARI,
    IE,

    // remote Selenium server
    REMOTE_FIREFOX,
    REMOTE_CHROME,
    REMOTE_SAFARI,
    REMOTE_IE,

    /**
     * Device configs to be used for AutoCrowd tests on their device cloud.
     * The part after the AC_ prefix names the region (EU/US) where present.
     */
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
    /**
     * Trailing digit groups here, as in _8_3 or _9_0_1, read as an OS version with underscores for
     * dots, e.g. 9_0_1 for 9.0.1.
     */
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
     * This name uses mixed case and puts the region after the model, unlike its neighbours.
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
    
    
    
    /**
     * Device configs to be used for BrowserStack tests. These represent
     * BrowserStack's browser which is browsing over each device's mobile web.
     */
    
    //Mobile Browser: Device
    BS_CHROME_ANDROID_NEXUS_7,
    BS_CHROME_GOOGLE_NEXUS_5,
    BS_SAFARI_IOS_IPAD_AIR_2,
    /**
     * The trailing digits run the OS version together without a separator, so 91 means 9.1 and 83
     * means 8.3.
     */
    BS_SAFARI_IOS_IPHONE_6S_91, //safari ios iphone 6s 9.1
    BS_SAFARI_IOS_IPAD_MINI_91,
    BS_SAFARI_IOS_IPAD_AIR_2_91,
    BS_SAFARI_IOS_IPHONE_6_83,


    /**
     * Desktop browsers on BrowserStack, named
     * BS_<BROWSER>_<VERSION>_<OS>_<VERSION>
     */
    
    
    BS_FIREFOX_31_WIN_7,
    BS_FIREFOX_36_WIN_7,
    BS_FIREFOX_37_WIN_7,
    BS_FIREFOX_36_WIN_8,
    BS_FIREFOX_37_WIN_8,
    BS_FIREFOX_31_WIN_XP,
    BS_FIREFOX_40_WIN_8_1,
    
    BS_FIREFOX_31_OSX_YOSEMITE,
    BS_FIREFOX_38_OSX_YOSEMITE,
    BS_FIREFOX_40_OSX_YOSEMITE,
    BS_FIREFOX_31_OSX_MAVERICKS,
    BS_FIREFOX_44_OSX_CAPITAN,
    
    BS_CHROME_39_WIN_7,
    BS_CHROME_48_WIN_7,
    BS_CHROME_39_WIN_XP,
    
    BS_CHROME_39_OSX_YOSEMITE,
    BS_CHROME_42_OSX_YOSEMITE,
    
    BS_CHROME_43_OSX_YOSEMITE,
    BS_CHROME_45_OSX_YOSEMITE,
    BS_CHROME_39_OSX_MAVERICKS,
    BS_CHROME_49_OSX_ELCAPITAN,

    BS_CHROME_49_WINDOWS_8_1,
    BS_CHROME_45_WINDOWS_8_1,
    
    BS_SAFARI_51_WIN_XP,
    BS_SAFARI_51_WIN_7,
    BS_SAFARI_8_OSX_YOSEMITE,
    BS_SAFARI_7_OSX_MAVERICKS,
    BS_SAFARI_9_OSX_ELCAPITAN,
    BS_SAFARI_10_OSX_SIERRA,

    BS_IE_11_WIN_10,
    BS_IE_11_WIN_7,
    BS_IE_10_WIN_7,
    BS_IE_9_WIN_7,
    
    /**
     * WIN_81 and WINDOWS_8_1 below spell the same OS version differently; matching on name text
     * must allow for both.
     */
    BS_IE_11_WIN_81,
    BS_EDGE_12_WIN_10,


    // local
    LOCAL_NEXUS_NINE_MOBILE_WEB,
    LOCAL_ANDROID_DEVICE_MOBILE_WEB,
    LOCAL_IPAD_MOBILE_WEB,
    LOCAL_IPHONE_MOBILE_WEB,

    LOCAL_NEXUS_SEVEN_DEVICE,


    LOCAL_ANDROID_MOBILE, //local_android_mobile
    LOCAL_ANDROID_TABLET, //local_android_tablet

    SIM_IPAD_MOBILE_WEB, //sim_ipad_mobile_web
    SIM_IPHONE_MOBILE_WEB, //sim_iphone_mobile_web

    LOCAL_SIM_IPHONE_FIVE, //local_sim_iphone_five
    LOCAL_SIM_IPHONE_FIVE_S, //local_sim_iphone_five_s

    LOCAL_SIM_IPHONE_SIX, //local_sim_iphone_six
    LOCAL_SIM_IPHONE_SIX_PLUS, //local_sim_iphone_six_plus

    LOCAL_SIM_IPAD, //local_sim_ipad

    LOCAL_IPAD_DEVICE,
    LOCAL_IPHONE_DEVICE,

    LOCAL_GENERIC_DEVICE,
    LOCAL_GENERIC_DRIVER,


    // Generic AutoCrowd devices by platform and form factor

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

    SELENDROID // selendroid settings

}
