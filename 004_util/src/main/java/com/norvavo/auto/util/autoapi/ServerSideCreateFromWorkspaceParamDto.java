/*
 * Bundles a session id, a config id, an app and test names; only an all-argument constructor is
 * generated, and boxed ids may be null.
 */
package com.norvavo.auto.util.autoapi;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
public class ServerSideCreateFromWorkspaceParamDto {
    private Long testSessionId;
    private Long configId;
    private String app;
    private List<String> tests;
}
