/*
 * Adapts a list of image URLs to grid cells, each an ImageView that Picasso loads from the URL at
 * its position, reusing recycled cells.
 */
package com.mivono.appyvent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mivono.appyvent.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Strip of post backgrounds: each cell shows the image at its URL; the item is the URL.
 */
public class ImageGridAdapter extends ArrayAdapter<String> {

    private final int mLayoutResourceId;

    public ImageGridAdapter(Context context, int layoutResourceId, ArrayList<String> urls) {
        super(context, layoutResourceId, urls);
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }
        ImageView iv_grid_image = (ImageView) convertView.findViewById(R.id.iv_grid_image);
        // Picasso loads asynchronously; when a recycled cell arrives here, the new request on the
        // same ImageView replaces the one still pending for its old URL.
        Picasso.with(getContext()).load(getItem(position)).into(iv_grid_image);
        return convertView;
    }
}
