/*
 * Reply of createServerSideTestResult and addLocatorFailedToTestResult; it carries only a test
 * result id.
 */
package com.norvavo.auto.util.autoapi;

public class CreateServerSideTestResultDto {
    private Long testResultId;

    public CreateServerSideTestResultDto() {
    }

    public CreateServerSideTestResultDto(Long testResultId) {
        this.testResultId = testResultId;
    }

    public Long getTestResultId() {
        return testResultId;
    }
}
