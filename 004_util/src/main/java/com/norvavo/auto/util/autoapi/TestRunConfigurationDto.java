/*
 * Bundles the settings of a test run (capabilities, session, driver and run ids, runtime
 * parameters, thread requests and a wait estimate) in a mutable bean; Lombok generates chained
 * accessors, toString, field-wise equality and a constructor taking all fourteen fields in
 * declaration order.
 */
package com.norvavo.auto.util.autoapi;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter(AccessLevel.PUBLIC)
@Setter(AccessLevel.PUBLIC)
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class TestRunConfigurationDto {
    private String capabilities;

    private String clientSessionId;

    private String deviceName;

    private Long driverId;

    private String driverType;

    private String factoryKeyConfig;

    private String osName;

    private Long runId;

    private Map<String, String> runtimeParams;

    /**
     * The generated setter stores the list reference it is given, so later changes to that list
     * show through this object.
     */
    private List<ThreadRequestDto> threadRequests;

    private Long sessionId;

    private String capabilitiesOverrideInfo;

    private String clientSubmissionResult;

    private Long estimateWaitInSeconds;
}
