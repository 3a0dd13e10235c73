/*
 * Fills list rows for the home screen from EventData.Pages items: a title, an optional subtitle
 * and an icon. Row views are cached in a ViewHolder stored as the row's tag and reused when the
 * list recycles rows. Two title keys are swapped for localized strings, and the icon is a default
 * image, a downloaded image or a resource id, depending on its text.
 */
package com.mivono.appyvent.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterHomeMain extends ArrayAdapter<EventData.Pages> {

    int mLayoutResourceId;
    private Context mContext;
    /**
     * The same list is given to super, so getCount and this field agree on the items.
     */
    private ArrayList<EventData.Pages> mArrayList;

    public AdapterHomeMain(Context context, int layoutResourceId, ArrayList<EventData.Pages> arrayList) {
        super(context, layoutResourceId, arrayList);
        this.mLayoutResourceId = layoutResourceId;
        this.mArrayList = arrayList;
        this.mContext = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;


        // Inflates when there is no recycled row or the recycled row carries no holder tag.
        if (row == null || row.getTag() == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.tv_row_home_sub_title = (TextView) row.findViewById(R.id.tv_row_home_sub_title);
            holder.tv_row_home_title = (TextView) row.findViewById(R.id.tv_row_home_title);
            holder.iv_row_home_icon = (ImageView) row.findViewById(R.id.iv_row_home_icon);

            row.setTag(holder);
        }

        // Read back from the tag in both cases, so new and recycled rows are filled the same way.
        holder = (ViewHolder) row.getTag();

        EventData.Pages item = mArrayList.get(position);


        if (!TextUtils.isEmpty(item.title)) {
            holder.tv_row_home_title.setText(item.title);

            // Two title keys are replaced by localized strings; other titles are shown as sent.
            if ("how_it_works".equals(item.title)) {
                holder.tv_row_home_title.setText(R.string.how_it_works);
            }
            if ("tab_title_events".equals(item.title)) {
                holder.tv_row_home_title.setText(R.string.dashboard_my_events);
            }

        } else {
            holder.tv_row_home_title.setText("");
        }

        // An empty subtitle hides its view, so the row shows the title alone.
        if (!TextUtils.isEmpty(item.subtitle)) {
            holder.tv_row_home_sub_title.setVisibility(View.VISIBLE);
            holder.tv_row_home_sub_title.setText(item.subtitle);
        } else {
            holder.tv_row_home_sub_title.setVisibility(View.GONE);
        }


        // No icon shows the default; text containing http is downloaded with the default as
        // placeholder; anything else is parsed as a drawable resource id, and Integer.parseInt
        // throws NumberFormatException for non-numeric text.
        if (TextUtils.isEmpty(item.icon)) {
            holder.iv_row_home_icon.setImageResource(R.drawable.icon);
        } else {
            if (item.icon.contains("http")) {
                Picasso.with(mContext).load(item.icon).placeholder(R.drawable.icon).into(holder.iv_row_home_icon);
            } else {
                holder.iv_row_home_icon.setImageResource(Integer.parseInt(item.icon));
            }
        }

        notifyDataSetChanged();

        return row;
    }

    /**
     * Caches the three row views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        TextView tv_row_home_sub_title, tv_row_home_title;
        ImageView iv_row_home_icon;
    }
}
