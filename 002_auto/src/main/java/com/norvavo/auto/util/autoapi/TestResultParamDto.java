/*
 * Request body for submitTestResult, carrying the test result id, the driver config and driver
 * group ids, the end status and a failure reason.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.TestResultEndStatus;

public class TestResultParamDto {
    private Long testResultId;
    private Long driverConfigId;
    private Long driverGroupId;
    private TestResultEndStatus status;
    private String failureReason;

    public TestResultParamDto() {
    }

    /**
     * The class has no setters, so all five values are set only through this constructor, and any
     * of them may be passed as null since none is a primitive.
     */
    public TestResultParamDto(Long testResultId, Long driverConfigId, Long driverGroupId,
                              TestResultEndStatus status, String failureReason) {
        this.testResultId = testResultId;
        this.driverConfigId = driverConfigId;
        this.driverGroupId = driverGroupId;
        this.status = status;
        this.failureReason = failureReason;
    }

    public Long getTestResultId() {
        return testResultId;
    }

    public Long getDriverConfigId() {
        return driverConfigId;
    }

    public Long getDriverGroupId() {
        return driverGroupId;
    }

    public TestResultEndStatus getStatus() {
        return status;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
