package com.norvavo.auto.data.enums;

/**
 * The TestResultEndStatus enumeration contains the end statuses
 * submitted for a test result.
 */
public enum TestResultEndStatus {
    /**
     * A submitted result can end only with one of these three.
     */
    PASSED,
    FAILED,
    SKIPPED
}
