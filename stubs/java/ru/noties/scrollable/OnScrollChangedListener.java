package ru.noties.scrollable;

/**
 * Stand-in for Scrollable's OnScrollChangedListener.
 */
public interface OnScrollChangedListener {

    void onScrollChanged(int y, int oldY, int maxY);
}
