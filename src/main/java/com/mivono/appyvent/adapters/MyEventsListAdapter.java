/*
 * Fills a ListView with the user's events, one row per EventNode showing name, formatted date and
 * image. getView inflates a row only when there is no convertView to reuse. It then caches the
 * row's views in a holder stored as the row's tag, and fills the fields again on every call. The
 * context must be an Activity, because inflation goes through its layout inflater.
 */
package com.mivono.appyvent.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.MyEventsReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyEventsListAdapter extends ArrayAdapter<MyEventsReceived.EventNode> implements View.OnClickListener {

    public List<MyEventsReceived.EventNode> data;
    int layoutResourceId;
    Context context;

    public MyEventsListAdapter(Context context, int layoutResourceId, List<MyEventsReceived.EventNode> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        JSONArrayNodeHolder holder;
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // Rows whose layout gives no params become square, screen width by screen width.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) row.getLayoutParams();
            if (params == null) {
                row.setLayoutParams(new AbsListView.LayoutParams(Utils.getScreenWidth(), Utils.getScreenWidth()));
            }
            holder = new JSONArrayNodeHolder();
            holder.cellImage = (ImageView) row.findViewById(R.id.cellImage);
            holder.txtTitle = (TextView) row.findViewById(R.id.titleTxt);
            holder.txtDate = (TextView) row.findViewById(R.id.dateTxt);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
            row.setTag(holder);
        } else {
            // Reused rows already carry their holder in the tag, which avoids findViewById on
            // every scroll.
            holder = (JSONArrayNodeHolder) row.getTag();
        }
        MyEventsReceived.EventNode cell = data.get(position);
        holder.txtTitle.setText(cell.name);
        holder.txtDate.setText(Utils.convertDateToString(cell.date));
        // Tints the loading spinner orange.
        holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.orangeColor), PorterDuff.Mode.SRC_IN);
        String imagePath = cell.image;
        // A transparent placeholder clears a reused row's previous image while the new one loads.
        Picasso.with(context).load(imagePath).placeholder(R.color.transparentColor).into(holder.cellImage);
        return row;
    }

    @Override
    public void onClick(View v) {
        Log.v("LIST_VIEW", "Row button clicked");
    }

    static class JSONArrayNodeHolder {
        ImageView cellImage;
        TextView txtTitle;
        TextView txtDate;
        ProgressBar progressBar;
    }
}
