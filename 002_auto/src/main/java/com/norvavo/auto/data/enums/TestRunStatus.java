package com.norvavo.auto.data.enums;

import java.util.EnumSet;
import java.util.Set;

/**
 * The TestRunStatus enumeration contains the values
 * used to indicate the status of a test run.
 */
public enum TestRunStatus {
    PENDING,
    QUEUED,
    IN_PROGRESS,
    /**
     * COMPLETE, ERROR and CANCELED are left out of CANCELABLE_STATUSES, so a run in one of them
     * cannot be canceled.
     */
    COMPLETE,
    ERROR,
    CANCELED;

    /**
     * The statuses a run can still leave, and in which it can be canceled.
     */
    public static final Set<TestRunStatus> CANCELABLE_STATUSES = EnumSet.of(PENDING, QUEUED, IN_PROGRESS);
}
