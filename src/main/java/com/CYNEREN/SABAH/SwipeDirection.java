/*
 * Lists three choices for a vertical swipe: none, down or up.
 */
package com.CYNEREN.SABAH;

public enum SwipeDirection {
    NONE,
    DOWN,
    UP
}
