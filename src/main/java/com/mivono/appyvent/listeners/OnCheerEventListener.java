package com.mivono.appyvent.listeners;

/**
 * Callback carrying a feed item's id, its list position and a cheered flag.
 */
public interface OnCheerEventListener
{
    void onCheerEvent(int itemId, int itemPosition, boolean cheered);
}
