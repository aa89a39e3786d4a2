/*
 * Static logging hooks with no state; the private constructor keeps the class from being
 * instantiated.
 */
package com.norvavo.auto.util.helper;

import com.norvavo.auto.util.analytics.AnalyticsCall;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hooks run around every method annotated with {@link AnalyticsCall}.
 */
public class AnalyticsHelper {
    private static Logger logger = LogManager.getLogger(AnalyticsHelper.class);

    private AnalyticsHelper() {
    }

    public static void beforeMethodAssert() {
        logger.debug("Starting analytics call.");
    }

    public static void afterMethodAssert(AnalyticsCall call) {
        // Logs the annotation's own toString at info level.
        logger.info(String.format("Analytics call made [%s].", call));
    }
}
