/*
 * Binds a list of HomeButton entries to the rows of a list-style tab bar, one row per entry, and
 * reuses rows through a Holder stored as the view tag. getView maps each entry's type string to a
 * selector icon and a label. Labels come from string resources, except for custom_page, link and
 * webview, which use the entry's own title. It then sets the count badge, a divider on every row
 * but the first, the selected state and a tint from the colour passed to setColor.
 */
package com.mivono.appyvent.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.AppLaunchReceived.HomeButton;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Utils;

import java.util.ArrayList;

public class AdapterTabHome extends ArrayAdapter<HomeButton> {
    /**
     * The same list handed to the ArrayAdapter superclass; getView reads it directly by position,
     * so the adapter count and the data read here come from one list.
     */
    private ArrayList<HomeButton> data;
    private int layoutResourceId;
    /**
     * Cast to Activity in getView to reach its layout inflater, so the context passed in must be
     * an Activity.
     */
    private Context mContext;
    /**
     * Null until setColor is called; passed unchanged to Utils.setFilterColor for every bound row.
     */
    private String mThemeColor;

    public AdapterTabHome(Context context, int layoutResourceId, ArrayList<HomeButton> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
    }

    public ArrayList<HomeButton> getData() {
        return data;
    }

    public int getCount() {
            return super.getCount();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        Holder holder;

        // A row is inflated only when there is none to recycle; its child views are looked up once
        // and cached in a Holder kept as the row's tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new Holder();
            holder.tv_tab_home = (TextView) row.findViewById(R.id.tv_tab_home);
            holder.iv_tab_home = (ImageView) row.findViewById(R.id.iv_tab_home);
            holder.tv_tab_badge = (TextView) row.findViewById(R.id.tv_tab_badge);
            holder.tv_line = (TextView) row.findViewById(R.id.tv_line);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // A type that matches no case leaves img at 0 and sets no label text.
        int img = 0;
        String type = data.get(position).type;
        switch (type) {
            case "inbox":
                img = R.drawable.selector_icon_inbox;
                holder.tv_tab_home.setText(mContext.getString(R.string.home_tab_inbox));
                break;
            case "people":
                img = R.drawable.selector_icon_people;
                holder.tv_tab_home.setText(mContext.getString(R.string.home_tab_people));
                break;
            case "events":
                img = R.drawable.selector_icon_events;
                holder.tv_tab_home.setText(mContext.getString(R.string.home_tab_events));
                break;
            case "me":
                img = R.drawable.selector_icon_me;
                holder.tv_tab_home.setText(mContext.getString(R.string.home_tab_profile));
                break;
            case "custom_page":
            case "link":
            case "webview":
                img = R.drawable.selector_icon_custom;
                holder.tv_tab_home.setText(data.get(position).title);
                break;
            case "groups":
                img = R.drawable.selector_icon_groups;
                holder.tv_tab_home.setText(mContext.getString(R.string.side_menu_groups));
                break;
            case "feed":
                img = R.drawable.selector_icon_feed;
                holder.tv_tab_home.setText(mContext.getString(R.string.side_menu_feed));
                break;
            case "more":
                img = R.drawable.selector_icon_more;
                holder.tv_tab_home.setText(mContext.getString(R.string.home_tab_more));
                break;
            case "home":
                img = R.drawable.selector_icon_home;
                holder.tv_tab_home.setText(mContext.getString(R.string.home_tab_home));
                break;
        }
        holder.iv_tab_home.setImageResource(img);
        String notificationNumber = data.get(position).notificationsCount;
        // The badge shows only for a non-empty count above zero: "3" shows "3", while "0" or an
        // empty string hides it with GONE.
        if (!TextUtils.isEmpty(notificationNumber) && (Integer.parseInt(notificationNumber) > 0)) {
            holder.tv_tab_badge.setVisibility(View.VISIBLE);
            holder.tv_tab_badge.setText(notificationNumber);
        } else {
            holder.tv_tab_badge.setVisibility(View.GONE);
        }

        // hide divider line for the first tab
        if (position == 0) {
            // INVISIBLE rather than GONE keeps the divider's space, so the first row lays out like
            // the others.
            holder.tv_line.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_line.setVisibility(View.VISIBLE);
        }

        // Selected state lets the selector drawable chosen above switch to its selected image.
        holder.iv_tab_home.setSelected(data.get(position).selected);

        Utils.setFilterColor(holder.iv_tab_home, mThemeColor);

        return row;
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their old tint until
     * they are bound again.
     */
    public void setColor(String themeColor) {
        mThemeColor = themeColor;
    }

    private static class Holder {
        TextView tv_tab_home;
        TextView tv_line;
        ImageView iv_tab_home;
        TextView tv_tab_badge;
    }
}
