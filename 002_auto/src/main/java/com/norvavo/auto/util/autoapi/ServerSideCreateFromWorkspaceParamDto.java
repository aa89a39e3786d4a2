/*
 * Request body for serverSideProxyInit, naming the test session, the config and the app. The
 * config id is a String here, while DriverConfigParamDto holds its config id as a Long.
 */
package com.norvavo.auto.util.autoapi;

public class ServerSideCreateFromWorkspaceParamDto {
    private Long testSessionId;
    private String configId;
    private String app;

    public ServerSideCreateFromWorkspaceParamDto(Long testSessionId, String configId, String app) {
        this.testSessionId = testSessionId;
        this.configId = configId;
        this.app = app;
    }

    public String getConfigId() {
        return configId;
    }

    public ServerSideCreateFromWorkspaceParamDto() {
    }

    public Long getTestSessionId() {
        return testSessionId;
    }

    public String getApp() {
        return app;
    }
}
