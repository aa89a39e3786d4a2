/*
 * Holds shared constant values in nested classes; Waits lists fixed pause lengths as long
 * millisecond counts.
 */
package com.norvavo.auto.data.environment;

public class Constants {

    /**
     * Each name states its own length, so WAIT_1500_MS is 1500 ms, one and a half seconds.
     */
    public static final class Waits {
        public static final long WAIT_500_MS = 500;
        public static final long WAIT_1000_MS = 1000;
        public static final long WAIT_1500_MS = 1500;
        public static final long WAIT_5000_MS = 5000;
        public static final long WAIT_15000_MS = 15000;
    }

}
