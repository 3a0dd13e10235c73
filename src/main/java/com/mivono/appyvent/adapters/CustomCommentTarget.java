/*
 * Receives Picasso's result for one comment row. On success or failure it hides the row's progress
 * bar, and on success it shows a rounded copy of the bitmap. It reads the image and progress views
 * from the holder once, when it is constructed.
 */
package com.mivono.appyvent.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivono.appyvent.utils.ImageHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class CustomCommentTarget implements Target {

    private ImageView imageView;
    private ProgressBar progressBar;
    private CommentsListAdapter.JSONArrayNodeHolder hold;

    public CustomCommentTarget(CommentsListAdapter.JSONArrayNodeHolder holder) {
        hold = holder;
        this.imageView = holder.cellImage;
        this.progressBar = holder.progressBar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        progressBar.setVisibility(View.INVISIBLE );
        imageView.setImageBitmap(ImageHelper.getRoundedBitmap(bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
    /**
     * Equality and hash both delegate to the holder, so two targets made for the same recycled row
     * are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CustomCommentTarget) {
            return ((CustomCommentTarget) o).hold.equals(hold);
        } else {
            return super.equals(o);
        }
    }

    public int hashCode() {
        return hold.hashCode();
    }
}
