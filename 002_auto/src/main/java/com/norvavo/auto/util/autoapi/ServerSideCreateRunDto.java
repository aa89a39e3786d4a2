/*
 * Reply of createServerSideTestRun, holding only a test run id.
 */
package com.norvavo.auto.util.autoapi;

public class ServerSideCreateRunDto {
    private Long testRunId;

    public ServerSideCreateRunDto(Long testRunId) {
        this.testRunId = testRunId;
    }

    public Long getTestRunId() {
        return testRunId;
    }
}
