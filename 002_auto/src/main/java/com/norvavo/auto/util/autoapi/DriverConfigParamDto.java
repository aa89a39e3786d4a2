/*
 * Request body for createClientSideSession, holding the driver config, SDK version, run type,
 * product and app, the TestRail reporting options, an existing session id and the performance
 * logging flag. Unlike the other request DTOs here it has a setter for each field. It can be built
 * with the no-argument constructor and filled in step by step, or all at once with the full
 * constructor.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.RunType;

public class DriverConfigParamDto {

    /**
     * With the no-argument constructor the boxed Long fields start as null and stay null unless
     * set, and the three boolean fields start as false.
     */
    private Long driverConfigId;
    private String sdkVersion;
    private RunType executionType;
    private Long productId;
    private String app;
    /**
     * The TestRail fields travel together, but testRailReportingEnabled is a separate flag, and
     * nothing in this class checks that the ids or names are set when it is true.
     */
    private Long testRailProjectId;
    private Long testRailSuiteId;
    private String testRailPlanName;
    private String testRailRunName;
    private boolean testRailReportingEnabled;
    private boolean addAllTestsToPlan;
    private Long existingTestSessionId;
    private boolean performanceLogging;

    public DriverConfigParamDto() {
    }

    /**
     * The thirteen parameters are positional and several neighbours share a type.
     * testRailProjectId and testRailSuiteId are both Long, testRailPlanName and testRailRunName
     * are both String, and testRailReportingEnabled and addAllTestsToPlan are both boolean.
     * Swapping any such pair still compiles and sends each value under the other's name.
     */
    public DriverConfigParamDto(Long driverConfigId, String sdkVersion, RunType executionType, Long productId, String app,
                                Long testRailProjectId, Long testRailSuiteId, String testRailPlanName,
                                String testRailRunName, boolean testRailReportingEnabled, boolean addAllTestsToPlan,
                                Long existingTestSessionId, boolean performanceLogging) {
        this.driverConfigId = driverConfigId;
        this.sdkVersion = sdkVersion;
        this.executionType = executionType;
        this.productId = productId;
        this.app = app;
        this.testRailProjectId = testRailProjectId;
        this.testRailSuiteId = testRailSuiteId;
        this.testRailPlanName = testRailPlanName;
        this.testRailRunName = testRailRunName;
        this.testRailReportingEnabled = testRailReportingEnabled;
        this.addAllTestsToPlan = addAllTestsToPlan;
        this.existingTestSessionId = existingTestSessionId;
        this.performanceLogging = performanceLogging;
    }

    public Long getDriverConfigId() {
        return driverConfigId;
    }

    public void setDriverConfigId(Long driverConfigId) {
        this.driverConfigId = driverConfigId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public RunType getExecutionType() {
        return executionType;
    }

    public void setExecutionType(RunType executionType) {
        this.executionType = executionType;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public Long getTestRailProjectId() {
        return testRailProjectId;
    }

    public void setTestRailProjectId(Long testRailProjectId) {
        this.testRailProjectId = testRailProjectId;
    }

    public Long getTestRailSuiteId() {
        return testRailSuiteId;
    }

    public void setTestRailSuiteId(Long testRailSuiteId) {
        this.testRailSuiteId = testRailSuiteId;
    }

    public String getTestRailPlanName() {
        return testRailPlanName;
    }

    public void setTestRailPlanName(String testRailPlanName) {
        this.testRailPlanName = testRailPlanName;
    }

    public String getTestRailRunName() {
        return testRailRunName;
    }

    public void setTestRailRunName(String testRailRunName) {
        this.testRailRunName = testRailRunName;
    }

    public boolean getTestRailReportingEnabled() {
        return testRailReportingEnabled;
    }

    public void setTestRailReportingEnabled(boolean testRailReportingEnabled) {
        this.testRailReportingEnabled = testRailReportingEnabled;
    }

    public boolean getAddAllTestsToPlan() {
        return addAllTestsToPlan;
    }

    public void setAddAllTestsToPlan(boolean addAllTestsToPlan) {
        this.addAllTestsToPlan = addAllTestsToPlan;
    }

    public Long getExistingTestSessionId() {
        return existingTestSessionId;
    }

    public void setExistingTestSessionId(Long existingTestSessionId) {
        this.existingTestSessionId = existingTestSessionId;
    }

    public boolean isPerformanceLogging() {
        return performanceLogging;
    }

    public void setPerformanceLogging(boolean performanceLogging) {
        this.performanceLogging = performanceLogging;
    }
}
