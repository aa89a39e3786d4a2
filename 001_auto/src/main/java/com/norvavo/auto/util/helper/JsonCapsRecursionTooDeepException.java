package com.norvavo.auto.util.helper;

/**
 * This is thrown if JSON Caps detects that recursion in an object tree is too deep.
 */
public class JsonCapsRecursionTooDeepException extends RuntimeException {

    /**
     * Wraps an underlying cause so the original failure stays in the stack trace when depth is
     * exceeded.
     */
    public JsonCapsRecursionTooDeepException(String errorMessage, Throwable err) {
        super(errorMessage, err);
    }

    public JsonCapsRecursionTooDeepException(String errorMessage) {
        super(errorMessage);
    }
}
