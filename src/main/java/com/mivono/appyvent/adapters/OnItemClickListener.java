/*
 * Passes a tap on a feed row to the feed listener, sending the holder's current adapter position.
 * That position is read when the tap happens, so it stays correct after rows are inserted or
 * moved.
 */
package com.mivono.appyvent.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivono.appyvent.listeners.OnFeedItemClickedEventListener;

class OnItemClickListener implements View.OnClickListener {

    private RecyclerView.ViewHolder mViewHolder;
    private OnFeedItemClickedEventListener mItemClickListener;

    OnItemClickListener(int position, RecyclerView.ViewHolder viewHolder, OnFeedItemClickedEventListener listener) {
        mViewHolder = viewHolder;
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener is used without a null check, so it must be set before the row is tapped.
        mItemClickListener.onFeedItemClickedEvent(mViewHolder.getPosition());
    }
}
