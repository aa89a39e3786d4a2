/*
 * Request body that is only written through setters and never read back here, so the JSON
 * converter reads its fields directly. With the default Gson that AutoApiClient uses, unset string
 * and enum fields are null and are left out of the JSON, while an unset duration is sent as 0.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.DriverConnectionMetricStatus;

/**
 * Request body for createDriverConnectionMetric: how one attempt to connect a driver went.
 */
public class ConnectionMetricsDto {
    private String driverId;
    private String sessionId;
    private long duration;
    private DriverConnectionMetricStatus status;
    private String errorMessage;

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStatus(DriverConnectionMetricStatus status) {
        this.status = status;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
