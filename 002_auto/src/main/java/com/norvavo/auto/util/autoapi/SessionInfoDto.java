/*
 * Filled by the JSON converter straight into the fields, since there are no setters, and read only
 * through getters. A field missing from the response stays null, because the ids are wrapped Longs
 * rather than primitives. With default Gson, JSON numbers inside capabilities arrive as Double
 * values.
 */
package com.norvavo.auto.util.autoapi;

import java.util.Map;

/**
 * Response body for createClientSideSession and serverSideProxyInit: the session and the driver
 * it runs on. The client session id is the password for the Selenium proxy.
 */
public class SessionInfoDto {
    private Long sessionId;
    private Long runId;
    private String clientSessionId;
    private String driverId;
    private String driverType;
    private String deviceName;
    private String osName;
    private String osVersion;
    private String region;
    private String factoryKeyConfig;
    private String manufacturer;
    private Map<String, Object> capabilities;

    public Long getSessionId() {
        return sessionId;
    }

    public Long getRunId() {
        return runId;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getDriverType() {
        return driverType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRegion() {
        return region;
    }

    public String getFactoryKeyConfig() {
        return factoryKeyConfig;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Returns the map held in the field itself, not a copy.
     */
    public Map<String, Object> getCapabilities() {
        return capabilities;
    }

    @Override
    public String toString() {
        // Includes only the ids and the device fields. It leaves out clientSessionId, the proxy
        // password, as well as region, capabilities and the rest.
        return "SessionInfoDto{sessionId=" + sessionId + ", runId=" + runId + ", driverId=" + driverId
                + ", driverType=" + driverType + ", osName=" + osName + ", deviceName=" + deviceName + "}";
    }
}
