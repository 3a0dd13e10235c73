/*
 * Callback that passes the list position of a clicked feed item.
 */
package com.mivono.appyvent.listeners;

public interface OnFeedItemClickedEventListener
{
    void onFeedItemClickedEvent(int position);
}
