/*
 * Fills square grid cells with feed items. Every cell loads its thumbnail through Picasso; text
 * items overlay their decoded comment in black or white, chosen from a color read from the main
 * image link; movie items show a play icon. getView reuses recycled cells through a holder stored
 * in the row tag, and it resets every view it may change so nothing from the cell's earlier item
 * remains. The parent must be a GridView, whose column width sets both the width and the height of
 * a cell.
 */
package com.mivono.appyvent.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.json.JSONEventFeedNode;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventFeedGridAdapter extends ArrayAdapter<JSONEventFeedNode> {

    private int layoutResourceId;
    private Context context;
    public ArrayList<JSONEventFeedNode> data;

    public EventFeedGridAdapter(Context context, int layoutResourceId,
                                ArrayList<JSONEventFeedNode> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    public void addElement(JSONEventFeedNode obj){
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull final ViewGroup parent) {
        View row = convertView;
        NodeHolder holder;
        if (row == null) {
            // Casting context requires an Activity; any other Context throws ClassCastException
            // here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new NodeHolder();
            holder.imgMain = (ImageView) row.findViewById(R.id.imgMain);
            holder.iv_play = (ImageView) row.findViewById(R.id.iv_play);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
            holder.tv_feed_text = (TextView) row.findViewById(R.id.tv_feed_text);
            row.setTag(holder);
        } else {
            holder = (NodeHolder) row.getTag();
        }

        JSONEventFeedNode cell = data.get(position);

        String imagePath = cell.get_thumbImage();
        final ProgressBar prog = holder.progressBar;
        // Tags the image view with the position it is currently bound to.
        holder.imgMain.setTag(position);

        // Column width gives a square cell: a 300 pixel column yields a 300 by 300 image and a
        // text overlay of the same size.
        int size = ((GridView) parent).getColumnWidth();
        holder.imgMain.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        holder.tv_feed_text.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

        if ("text".equals(cell.get_type())) {
            if (!Utils.isEmpty(cell.get_comment())) {
                // The color comes from the main image link. A dark color gets white text and a
                // light one gets black, so the comment stays readable on the cell.
                int color = Utils.getColorFromLink(cell.get_mainImage());
                if (Utils.isColorDark(color)) {
                    holder.tv_feed_text.setTextColor(Color.WHITE);
                } else {
                    holder.tv_feed_text.setTextColor(Color.BLACK);
                }

                holder.tv_feed_text.setText(Utils.convertUTF8EncodedStringToNormalString(cell.get_comment()));
                holder.tv_feed_text.setVisibility(View.VISIBLE);
            } else {
                // An empty comment hides the overlay and clears its text, as non-text items do
                // below, because the recycled view may still hold an earlier item's text.
                holder.tv_feed_text.setVisibility(View.GONE);
                holder.tv_feed_text.setText("");
            }
        } else {
            holder.tv_feed_text.setVisibility(View.GONE);
            holder.tv_feed_text.setText("");
        }

        // The play icon is set in both branches, so a recycled cell that showed a movie loses the
        // icon for other types.
        if ("movie".equals(cell.get_type())) {
            holder.iv_play.setVisibility(View.VISIBLE);
        } else {
            holder.iv_play.setVisibility(View.GONE);
        }
        // The progress bar is shown again on each bind because an earlier successful load in this
        // recycled cell set it GONE.
        prog.setVisibility(View.VISIBLE);
        prog.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // A transparent placeholder shows while the image loads, and the success callback hides
        // the progress bar.
        Picasso.with(context).load(imagePath).placeholder(R.color.transparentColor).into(holder.imgMain,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        prog.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

        return row;
    }

    private static class NodeHolder {
        ImageView imgMain;
        ProgressBar progressBar;
        public TextView tv_feed_text;
        public ImageView iv_play;
    }

}
