/*
 * Holds six run settings; Lombok adds accessors, chaining setters, and one constructor taking
 * every field in declared order, so reordering fields changes its arguments.
 */
package com.norvavo.auto.util.autoapi;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
public class ServerSideCreateRunParamDto {

    private String sdkVersion;
    private Long productId;
    private Long driverId;
    private Long driverGroup;
    private Long testRetryCount;
    /**
     * Primitive, so never null; Lombok names its getter isPerformanceLogging.
     */
    private boolean performanceLogging;
    
}
