/*
 * Thin wrapper around one log4j logger per class. Each method passes its already built message
 * unchanged to the matching level, which is why callers format messages with String.format first.
 */
package com.norvavo.auto.framework.pageframework.util.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logger of the framework classes: one per class, writing through log4j.
 */
public class LogController {

    private Logger logger;

    public LogController(Class<?> clazz) {
        // The logger takes the class's fully qualified name, so log4j configuration can target it
        // by package.
        logger = LogManager.getLogger(clazz);
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void error(String message) {
        logger.error(message);
    }
}
