package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer (its Result type only).
 */
public interface Sharer {

    class Result {
    }
}
