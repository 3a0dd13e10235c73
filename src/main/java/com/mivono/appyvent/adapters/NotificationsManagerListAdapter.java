/*
 * Fills a ListView with notifications. Each row shows a title, a date, an optional "in event"
 * line, a read or unread background, a type icon and a thumbnail. getView inflates and caches
 * views in a holder only for new rows and rebinds the data each time. The type icon's background
 * is tinted with the theme colour given to the constructor. The context must be an Activity for
 * the inflater cast.
 */
package com.mivono.appyvent.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.json.JSONNotificationsManagerNode;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationsManagerListAdapter extends ArrayAdapter<JSONNotificationsManagerNode> implements View.OnClickListener {

    private int layoutResourceId;
    /**
     * Stores the caller's list, so addElement changes it too.
     */
    public List<JSONNotificationsManagerNode> data;
    private Context context;
    /**
     * Fixed for the adapter's lifetime, so applying it once per new row covers every recycled row.
     */
    private String iconThemeColor;

    /**
     * themeColor goes to Color.parseColor when rows are created. A non-empty string it cannot
     * parse throws IllegalArgumentException there.
     */
    public NotificationsManagerListAdapter(Context context, int layoutResourceId, List<JSONNotificationsManagerNode> data, String themeColor) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.iconThemeColor = themeColor;
    }

    public JSONNotificationsManagerNode getObject(int pos) {
        return data.get(pos);
    }

    /**
     * Redraws the whole list after appending.
     */
    public void addElement(JSONNotificationsManagerNode obj) {
        data.add(obj);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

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
            holder.container = (RelativeLayout) row.findViewById(R.id.cellContainerLayout);
            holder.cellImage = (ImageView) row.findViewById(R.id.cellImage);
            holder.imgType = (ImageView) row.findViewById(R.id.imgNotificationType);
            holder.txtTitle = (TextView) row.findViewById(R.id.msgTxt);
            holder.txtEventName = (TextView) row.findViewById(R.id.eventNameTxt);
            holder.txtDate = (TextView) row.findViewById(R.id.dateTxt);

            // A null or empty theme colour leaves the layout's own icon background untouched.
            if (iconThemeColor != null && iconThemeColor.length() > 0) {
                Drawable mDrawable = context.getResources().getDrawable(R.drawable.notification_type_icon_bg);
                int newColor = Color.parseColor(iconThemeColor);
                mDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                holder.imgType.setBackgroundDrawable(mDrawable);
            }

            row.setTag(holder);
        } else {
            holder = (JSONArrayNodeHolder) row.getTag();
        }

        JSONNotificationsManagerNode cell = data.get(position);
        holder.txtTitle.setText(cell.get_title());
        holder.txtDate.setText(Utils.convertDateToString(cell.get_date()));

        // The event name line is hidden when not wanted, so a reused row does not show an earlier
        // event's name.
        if (cell.get_shouldShowEventNmae()) {
            holder.txtEventName.setText(context.getString(R.string.notification_manager_in_event_prefix) + cell.get_eventName());
            holder.txtEventName.setVisibility(View.VISIBLE);
        } else {
            holder.txtEventName.setVisibility(View.GONE);
        }

        // Only the exact status "read" gets the white background; any other value shows the unread
        // colour. A null status throws.
        if (cell.get_status().equals("read")) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.whiteColor));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.notificationCellBgColor));
        }

        // The icon is set on every bind because the type differs from row to row.
        holder.imgType.setImageDrawable(context.getResources().getDrawable(getImageForName(cell.get_typeStr())));

        Picasso.with(context).load(cell.get_thumbImage()).placeholder(R.drawable.icon).into(holder.cellImage);

        return row;
    }

    @Override
    public void onClick(View v) {
        Log.v("LIST_VIEW", "Row button clicked");
    }

    /**
     * Case-insensitive match on the type name, for example "Cheers" gives icon_cheers. Unknown
     * types fall back to the message icon, and a null type throws.
     */
    private int getImageForName(String type) {

        int imgName = R.drawable.icon_message;

        if (type.toLowerCase().equals("image")) {
            imgName = R.drawable.icon_image;
        } else if (type.toLowerCase().equals("cheers")) {
            imgName = R.drawable.icon_cheers;
        } else if (type.toLowerCase().equals("comment")) {
            imgName = R.drawable.icon_comment;
        } else if (type.toLowerCase().equals("rsvp")) {
            imgName = R.drawable.icon_rsvp;
        } else if (type.toLowerCase().equals("movie")) {
            imgName = R.drawable.icon_video;
        } else if (type.toLowerCase().equals("report")) {
            imgName = R.drawable.icon_report;
        }

        return imgName;
    }

    /**
     * Caches each row's views after the first lookup.
     */
    private static class JSONArrayNodeHolder {
        ImageView cellImage;
        ImageView imgType;
        RelativeLayout container;
        TextView txtTitle;
        TextView txtEventName;
        TextView txtDate;
    }
}
