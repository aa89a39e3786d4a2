package com.norvavo.auto.data.enums;

/**
 * The swipeDirection enumeration contains the values
 * available for swipes in the current configuration
 */
public enum SwipeDirection {
    /**
     * Constants carry no value string; name() is their only text form.
     */
    UP, DOWN, LEFT, RIGHT
}
