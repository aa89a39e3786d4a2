/*
 * Carries the settings for preparing a test run as one object. Lombok generates getters, setters,
 * toString, equals and hashCode over every field, plus a constructor taking all fields in
 * declaration order.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.DriverMode;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * With chain set to true, each generated setter returns this, so several setters can be chained.
 * Reordering fields changes the constructor's parameter order for every caller.
 */
@Getter
@Setter
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class TestRunPreparationRequestJson {

    private String apiKey;
    private String app;
    private String suiteFile;
    private Long driverId;
    private String driverConfig;
    private RunType execution;
    private Long driverGroup;
    private DriverMode driverMode;
    private String desiredCaps;
    private String autoApiUrl;
    private Long connectionRetryCount;
    private Long connectionRetryInterval;
    private String platform;
    private String localResultsDirectory;
    private Long testRailProjectId;
    private Long testRailSuiteId;
    private String testRailPlanName;
    private String testRailRunName;
    private boolean testRailReportingEnabled;
    private boolean addAllTestsToPlan;
    private boolean headlessChrome;

    /**
     * Lombok makes no setters for final fields, so these three are set only through the
     * constructor.
     */
    private final List<String> tests;
    private final Map<String, String> props;
    private final String setupCommand;
}
