package ru.noties.scrollable;

/**
 * Stand-in for Scrollable's CanScrollVerticallyDelegate: tells a ScrollableLayout whether its
 * content can still scroll in a direction (negative: up).
 */
public interface CanScrollVerticallyDelegate {

    boolean canScrollVertically(int direction);
}
