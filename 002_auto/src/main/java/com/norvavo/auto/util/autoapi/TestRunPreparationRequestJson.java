/*
 * Request body for prepareTestRun, gathering the settings for a run. These are the API key and
 * service URL and auth, the app and suite file, the driver, driver group and mode, and the desired
 * capabilities. They also include connection retry settings, a platform name, a local results
 * directory, TestRail options, a headless Chrome flag and the list of tests. Every field is set
 * once in the constructor and there are no setters, so changing a value means building a new
 * instance.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.DriverMode;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.enums.RunType;

import java.util.List;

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
    private String autoApiAuth;
    private Long connectionRetryCount;
    private Long connectionRetryInterval;
    private String factoryConfig;
    private String localResultsDirectory;
    private Long testRailProjectId;
    private Long testRailSuiteId;
    private String testRailPlanName;
    private String testRailRunName;
    /**
     * The three booleans are primitives and can never be null, unlike the boxed Long fields.
     */
    private boolean testRailReportingEnabled;
    private boolean addAllTestsToPlan;
    private boolean headlessChrome;
    /**
     * Declared final, but the constructor stores the caller's list reference without copying it,
     * so later changes the caller makes to that list show up here and in what getTests returns.
     */
    private final List<String> tests;

    /**
     * The twenty-three parameters are positional, and many neighbours share a type, for example
     * autoApiUrl and autoApiAuth, or connectionRetryCount and connectionRetryInterval. Swapping
     * such a pair compiles and goes unnoticed.
     */
    public TestRunPreparationRequestJson(String apiKey, String app, String suiteFile, Long driverId, String driverConfig,
                                         RunType execution, Long driverGroup, DriverMode driverMode,
                                         String desiredCaps, String autoApiUrl,
                                         String autoApiAuth, Long connectionRetryCount, Long connectionRetryInterval,
                                         Platform platform, String localResultsDirectory, Long testRailProjectId,
                                         Long testRailSuiteId, String testRailPlanName, String testRailRunName,
                                         boolean testRailReportingEnabled, boolean addAllTestsToPlan, boolean headlessChrome,
                                         List<String> tests) {
        this.apiKey = apiKey;
        this.app = app;
        this.suiteFile = suiteFile;
        this.driverId = driverId;
        this.driverConfig = driverConfig;
        this.execution = execution;
        this.driverGroup = driverGroup;
        this.driverMode = driverMode;
        this.desiredCaps = desiredCaps;
        this.autoApiUrl = autoApiUrl;
        this.autoApiAuth = autoApiAuth;
        this.connectionRetryCount = connectionRetryCount;
        this.connectionRetryInterval = connectionRetryInterval;
        // The Platform itself is not kept. A null platform gives a null factoryConfig, and
        // otherwise the field holds that platform's friendly name, so getFactoryConfig returns a
        // name string.
        this.factoryConfig = (platform == null) ? null : platform.getFriendlyName();
        this.localResultsDirectory = localResultsDirectory;
        this.testRailProjectId = testRailProjectId;
        this.testRailSuiteId = testRailSuiteId;
        this.testRailPlanName = testRailPlanName;
        this.testRailRunName = testRailRunName;
        this.testRailReportingEnabled = testRailReportingEnabled;
        this.addAllTestsToPlan = addAllTestsToPlan;
        this.headlessChrome = headlessChrome;
        this.tests = tests;
    }

    /**
     * Returns null when no driverId was given. The same applies to getDriverGroup,
     * getTestRailProjectId and getTestRailSuiteId.
     */
    public Long getDriverId() {
        return driverId;
    }

    public Long getDriverGroup() {
        return driverGroup;
    }

    public DriverMode getDriverMode() {
        return driverMode;
    }

    public Long getTestRailProjectId() {
        return testRailProjectId;
    }

    public Long getTestRailSuiteId() {
        return testRailSuiteId;
    }

    public String getTestRailPlanName() {
        return testRailPlanName;
    }

    public String getTestRailRunName() {
        return testRailRunName;
    }

    public boolean isTestRailReportingEnabled() {
        return testRailReportingEnabled;
    }

    public boolean isAddAllTestsToPlan() {
        return addAllTestsToPlan;
    }

    public String getapiKey() {
        return apiKey;
    }

    public String getApp() {
        return app;
    }

    public String getSuiteFile() {
        return suiteFile;
    }

    public String getDriverConfig() {
        return driverConfig;
    }

    public RunType getExecution() {
        return execution;
    }

    public String getDesiredCaps() {
        return desiredCaps;
    }

    public String getAutoApiUrl() {
        return autoApiUrl;
    }

    public String getAutoApiAuth() {
        return autoApiAuth;
    }

    /**
     * These two stay boxed and may return null, like the id getters above.
     */
    public Long getConnectionRetryCount() {
        return connectionRetryCount;
    }

    public Long getConnectionRetryInterval() {
        return connectionRetryInterval;
    }

    public String getFactoryConfig() {
        return factoryConfig;
    }

    public String getLocalResultsDirectory() {
        return localResultsDirectory;
    }

    public boolean isHeadlessChrome() {
        return headlessChrome;
    }

    /**
     * Returns null if the constructor got null, since nothing here replaces it with an empty list.
     */
    public List<String> getTests() {
        return tests;
    }
}
