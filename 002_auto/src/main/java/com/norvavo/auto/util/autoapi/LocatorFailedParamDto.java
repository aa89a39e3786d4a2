/*
 * Request body for addLocatorFailedToTestResult, describing a locator lookup that failed. It holds
 * the exception messages and a description, a stack trace string, the locator strategy and value,
 * and how many milliseconds the lookup took. It has no setters, so it is read-only after
 * construction.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.LocatorStrategyType;

public class LocatorFailedParamDto {
    private String stackTraceJson;
    private String causeMessage;
    private String message;
    private String description;
    private LocatorStrategyType locatorStrategy;
    private String locatorValue;
    private long millisToFindLocator;

    public LocatorFailedParamDto() {
    }

    /**
     * millisToFindLocator arrives as a boxed Long but is stored in a primitive long, so passing
     * null throws NullPointerException on unboxing, while the no-argument constructor leaves it at
     * 0.
     */
    public LocatorFailedParamDto(String stackTraceJson, String causeMessage, String message, String description,
                                 LocatorStrategyType locatorStrategy, String locatorValue, Long millisToFindLocator) {
        this.stackTraceJson = stackTraceJson;
        this.causeMessage = causeMessage;
        this.message = message;
        this.description = description;
        this.locatorStrategy = locatorStrategy;
        this.locatorValue = locatorValue;
        this.millisToFindLocator = millisToFindLocator;
    }

    public String getStackTraceJson() {
        return stackTraceJson;
    }

    public String getCauseMessage() {
        return causeMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public LocatorStrategyType getLocatorStrategy() {
        return locatorStrategy;
    }

    public String getLocatorValue() {
        return locatorValue;
    }

    public long getmillisToFindLocator() {
        return millisToFindLocator;
    }
}
