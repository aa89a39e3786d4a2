/*
 * Request body for createServerSideTestResult, giving the test session, driver and test case for
 * the result. There are no setters, so within this class only the four-argument constructor fills
 * the fields, and the no-argument constructor leaves all four null.
 */
package com.norvavo.auto.util.autoapi;

public class CreateServerSideTestResultParamDto {
    private Long testSessionId;
    private Long driverId;
    private String testCaseId;
    private String testCaseName;

    public CreateServerSideTestResultParamDto() {
    }

    public CreateServerSideTestResultParamDto(Long testSessionId, Long driverId, String testCaseId, String testCaseName) {
        this.testSessionId = testSessionId;
        this.driverId = driverId;
        this.testCaseId = testCaseId;
        this.testCaseName = testCaseName;
    }

    public Long getTestSessionId() {
        return testSessionId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public String getTestCaseId() {
        return testCaseId;
    }

    public String getTestCaseName() {
        return testCaseName;
    }
}
