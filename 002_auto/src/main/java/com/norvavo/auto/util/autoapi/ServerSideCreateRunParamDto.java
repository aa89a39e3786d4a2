/*
 * Request body for createServerSideTestRun, giving the SDK version, the product, driver and driver
 * group ids, a test retry count and the performance logging flag. There are no setters, so the
 * six-argument constructor is the only code here that fills the fields.
 */
package com.norvavo.auto.util.autoapi;

public class ServerSideCreateRunParamDto {
    private String sdkVersion;
    private Long productId;
    private Long driverId;
    private Long driverGroup;
    private Integer testRetryCount;
    private boolean performanceLogging;

    /**
     * testRetryCount is a boxed Integer and may be null, unlike performanceLogging, which is a
     * primitive and is false whenever the no-argument constructor is used.
     */
    public ServerSideCreateRunParamDto(String sdkVersion, Long productId, Long driverId, Long driverGroup,
                                       Integer testRetryCount, boolean performanceLogging) {
        this.sdkVersion = sdkVersion;
        this.productId = productId;
        this.driverId = driverId;
        this.driverGroup = driverGroup;
        this.testRetryCount = testRetryCount;
        this.performanceLogging = performanceLogging;
    }

    public ServerSideCreateRunParamDto() {
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Long getProductId() {
        return productId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public Long getDriverGroup() {
        return driverGroup;
    }

    public Integer getTestRetryCount() {
        return testRetryCount;
    }

    public boolean isPerformanceLogging() {
        return performanceLogging;
    }
}
