package com.norvavo.auto.framework.pageframework.device;

/**
 * SwipeDirection specifies right or left swipe direction.
 */
public enum SwipeDirection {
    /**
     * Only horizontal directions exist; there are no vertical swipe values.
     */
    RIGHT,
    LEFT
}
