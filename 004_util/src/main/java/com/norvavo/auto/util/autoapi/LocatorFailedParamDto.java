/*
 * Groups the details of a failed locator lookup: messages, stack trace as JSON, strategy, value
 * and elapsed milliseconds. Its only constructor takes all seven fields in declaration order.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.LocatorStrategyType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
public class LocatorFailedParamDto {
    private String stackTraceJson;
    private String causeMessage;
    private String message;
    private String description;
    private LocatorStrategyType locatorStrategy;
    private String locatorValue;
    private long millisToFindLocator;
}
