/*
 * Holds capability key strings, including proxy keys in a nested holder, as constants for Selenium
 * capability maps; private constructors keep both classes from being instantiated.
 */
package com.norvavo.auto.util.helper;

public final class SeleniumCapabilities {

    private SeleniumCapabilities() {
        // No instantiation for you!
    }

    public static final String BROWSER_NAME = "browserName";

    public static final String BROWSER_VERSION = "browserVersion";

    public static final String PLATFORM_NAME = "platformName";

    public static final String ACCEPT_INSECURE_CERTS = "acceptInsecureCerts";

    public static final String PROXY = "proxy";

    /**
     * The W3C WebDriver standard requires browser-specific extension capabilities to carry a
     * vendor prefix before the colon.
     */
    public static final String CHROME_OPTIONS = "goog:chromeOptions";

    public static final String FIREFOX_OPTIONS = "moz:firefoxOptions";

    /**
     * These keys go inside the value stored under PROXY rather than at the top level.
     */
    public static final class Proxy {
        private Proxy() {
            // No instantiation for you!
        }

        public static final String FTP_PROXY = "ftpProxy";

        public static final String NO_PROXY = "noProxy";
    }

}
