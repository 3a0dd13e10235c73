package com.mivono.appyvent.listeners;

/**
 * Callback carrying two list positions and a cheered flag.
 */
public interface OnCheerEventListener
{
    void onCheerEvent(int cheerPostion, int itemPosition, boolean cheered);
}
