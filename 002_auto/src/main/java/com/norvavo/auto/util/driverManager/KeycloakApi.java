/*
 * Describes an OAuth 2.0 API for ScribeJava whose token endpoint is the "autoApiAuth" environment
 * property, loaded on first use and cached, and whose authorization base URL is that value cut
 * down to the part before its path.
 */
package com.norvavo.auto.util.driverManager;

import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.github.scribejava.core.builder.api.DefaultApi20;

public class KeycloakApi extends DefaultApi20 {

    private EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();

    private String keycloakUrl;

    @Override
    public String getAccessTokenEndpoint() {
        return loadAndGetKeycloakUrl();
    }

    @Override
    protected String getAuthorizationBaseUrl() {
        // keeps what comes before the first single '/' that is not part of a '//'
        return loadAndGetKeycloakUrl()
                .split("(?<=[^/])/(?=[^/])")[0];
    }

    private String loadAndGetKeycloakUrl() {

        // A null property value is not cached, so the lookup runs again on the next call.
        if (null == keycloakUrl) {
            keycloakUrl = env.getProp("autoApiAuth");

        }

        return keycloakUrl;
    }

}
