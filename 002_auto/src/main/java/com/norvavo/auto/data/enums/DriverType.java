package com.norvavo.auto.data.enums;

/**
 * The DriverType enumeration contains the driver types of a session: the kind of driver
 * (BROWSER, MOBILENATIVE, MOBILEWEB) and the browser or mobile platform it runs on.
 */
public enum DriverType {
    BROWSER,
    MOBILENATIVE,
    MOBILEWEB,
    /**
     * From here on the values name a browser or mobile platform, not a driver kind.
     */
    CHROME,
    FIREFOX,
    INTERNETEXPLORER,
    SAFARI,
    EDGE,
    ANDROID,
    IOS
}
