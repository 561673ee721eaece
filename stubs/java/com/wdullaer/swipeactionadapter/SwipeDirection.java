// Stands in for wdullaer's SwipeDirection (library not served): the four swipe results a list row can report.
package com.wdullaer.swipeactionadapter;

public enum SwipeDirection {
    DIRECTION_FAR_LEFT, DIRECTION_NORMAL_LEFT, DIRECTION_NORMAL_RIGHT, DIRECTION_FAR_RIGHT;

    boolean isLeft() {
        return this == DIRECTION_FAR_LEFT || this == DIRECTION_NORMAL_LEFT;
    }
}
