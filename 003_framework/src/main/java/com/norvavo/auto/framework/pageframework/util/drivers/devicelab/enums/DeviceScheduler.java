package com.norvavo.auto.framework.pageframework.util.drivers.devicelab.enums;

/**
 * Configuration for device scheduler
 */
public enum DeviceScheduler {

    /**
     * Names the scheduling modes; the enum carries no behaviour of its own.
     */
    SINGLE, PARALLEL, SERIAL
}
