/*
 * Caches the child views of one feed item so a RecyclerView adapter can bind data without repeated
 * lookups; every field is public and is assigned once in the constructor from the item view passed
 * in.
 */
package com.mivono.appyvent.event_feed.feed_list_handler.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    public ImageView cellImage;
    public CircularImageView userIcon;
    public TextView txtCheers;
    public TextView txtComments;
    public TextView txtUserName;
    public TextView txtTime;
    public TextView tv_feed_text;
    public ImageView cherBtn;
    public ImageView iv_play;
    public ImageButton commentBtn;
    public ImageButton moreBtn;
    public ProgressBar progressBar;
    public RelativeLayout container;

    /**
     * Each cast assumes the item layout defines that id with the matching widget type: a missing
     * id leaves the field null, and a different type throws ClassCastException.
     */
    public FeedViewHolder(View v) {
        super(v);

        container = (RelativeLayout) v.findViewById(R.id.item_layout_container);
        cellImage = (ImageView) v.findViewById(R.id.cellImage);
        userIcon = (CircularImageView) v.findViewById(R.id.iconImage);
        txtCheers = (TextView) v.findViewById(R.id.cheerTxt);
        txtUserName = (TextView) v.findViewById(R.id.uploaderName);
        txtComments = (TextView) v.findViewById(R.id.commentTxt);
        txtTime = (TextView) v.findViewById(R.id.timeTxt);
        tv_feed_text = (TextView) v.findViewById(R.id.tv_feed_text);
        cherBtn = (ImageView) v.findViewById(R.id.cheerBtn);
        iv_play = (ImageView) v.findViewById(R.id.iv_play);
        commentBtn = (ImageButton) v.findViewById(R.id.commentBtn);
        moreBtn = (ImageButton) v.findViewById(R.id.moreBtn);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }

}
