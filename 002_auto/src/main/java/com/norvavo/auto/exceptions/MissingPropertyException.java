package com.norvavo.auto.exceptions;

/**
 * Thrown when a property that the current run type needs was not set.
 */
public class MissingPropertyException extends RuntimeException {

    /**
     * Unchecked, so it passes up through callers without a throws clause.
     */
    public MissingPropertyException(String message) {
        super(message);
    }
}
