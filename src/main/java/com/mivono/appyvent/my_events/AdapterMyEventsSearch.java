/*
 * Feeds a sticky-header list of the user's events and narrows it by a search string. The
 * constructor copies both input lists as fixed masters, then puts the requested rows in front of
 * the attending list and keeps that caller's list as the working list, so the caller's list is
 * changed and shared. filter rebuilds the working list from the masters and sets the filtered
 * flag. getView, getHeaderView and getHeaderId all read the working list and that flag. setColor
 * supplies the header background color, so it should be called before headers are drawn.
 */
package com.mivono.appyvent.my_events;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.MyEventsReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class AdapterMyEventsSearch extends BaseAdapter implements StickyListHeadersAdapter
{
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Master copies taken in the constructor; filter rebuilds mWorkingData from these lists and
     * never changes them.
     */
    private ArrayList<MyEventsReceived.EventNode> mFinalData = new ArrayList<>();
    private ArrayList<MyEventsReceived.EventNode> mFinalDataRequested = new ArrayList<>();
    /**
     * The list the views show. It is the caller's attendingData list, so every rebuild in filter
     * also changes that list.
     */
    private ArrayList<MyEventsReceived.EventNode> mWorkingData;
    /**
     * True after a non-empty query; all rows then share one header instead of the
     * requested/attending split.
     */
    private boolean filtered;
    private int mColor;

    AdapterMyEventsSearch(final Context context, ArrayList<MyEventsReceived.EventNode> attendingData, ArrayList<MyEventsReceived.EventNode> requestedData)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mFinalData.addAll(attendingData);
        mFinalDataRequested.addAll(requestedData);

        // Requested rows go in front, so positions 0 to mFinalDataRequested.size()-1 are requested
        // events; getHeaderView and getHeaderId rely on this order.
        attendingData.addAll(0, requestedData);

        mWorkingData = attendingData;
    }

    /**
     * Rebuilds the working list in the same requested-then-attending order as the constructor.
     * charText must not be null, and when the query is non-empty each row's name, date,
     * access_code and address must be non-null.
     */
    public void filter(final String charText)
    {
        String lowerCase = charText.toLowerCase(Locale.getDefault());
        mWorkingData.clear();

        if (lowerCase.length() == 0)
        {
            mWorkingData.addAll(mFinalData);
            // Inserting the requested rows at index 0 after adding the attending rows restores the
            // constructor's order.
            mWorkingData.addAll(0, mFinalDataRequested);
            filtered = false;
        }

        else
        {
            ArrayList<MyEventsReceived.EventNode> combineData = new ArrayList<>();
            combineData.addAll(mFinalDataRequested);
            combineData.addAll(mFinalData);

            for (MyEventsReceived.EventNode eventData : combineData)
            //noinspection Convert2streamapi
            {
                // Case-insensitive substring match on four fields, lowercased with the default
                // locale. For example, the query "Park" matches the address "12 park road".
                // Matches keep the order of combineData.
                if (eventData.name.toLowerCase(Locale.getDefault()).contains(lowerCase)
                        || eventData.date.toLowerCase(Locale.getDefault()).contains(lowerCase)
                        || eventData.access_code.toLowerCase(Locale.getDefault()).contains(lowerCase)
                        || eventData.address.toLowerCase(Locale.getDefault()).contains(lowerCase))
                {
                    mWorkingData.add(eventData);
                }
            }
            filtered = true;
        }
        notifyDataSetChanged();
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    @Override
    public int getCount()
    {
        return mWorkingData.size();
    }

    @Override
    public MyEventsReceived.EventNode getItem(int position)
    {
        return mWorkingData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent)
    {
        final ViewHolder holder;

        // A new row is inflated and its views are cached in a ViewHolder tag. Recycled rows reuse
        // the cache, so every field below must be set or reset on each call.
        if (view == null)
        {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.my_events_list_item, parent, false);

            holder.iv_my_event_image = (ImageView) view.findViewById(R.id.iv_my_event_image);
            holder.tv_my_event_title = (TextView) view.findViewById(R.id.tv_my_event_title);
            holder.tv_my_event_date = (TextView) view.findViewById(R.id.tv_my_event_date);
            holder.tv_my_event_location = (TextView) view.findViewById(R.id.tv_my_event_location);
            holder.tv_my_event_badge = (TextView) view.findViewById(R.id.tv_my_event_badge);
            view.setTag(holder);
        }

        else
        {
            holder = (ViewHolder) view.getTag();
        }

        MyEventsReceived.EventNode row = getItem(position);

        holder.tv_my_event_title.setText(row.name);
        holder.tv_my_event_date.setText(Utils.convertDateToString(row.date));
        // An address of "0" means there is none, and the location text is cleared, because a
        // recycled row may still show a previous event's address.
        if(!"0".equals(row.address)){
            holder.tv_my_event_location.setText(row.address);

        }
        else
        {
            holder.tv_my_event_location.setText("");
        }
        // The badge is hidden explicitly when the count is zero or less, so a recycled row does
        // not keep another event's badge.
        if(row.newItems > 0)
        {
            holder.tv_my_event_badge.setText(mContext.getString(R.string.new_event_items,"" + row.newItems));
            holder.tv_my_event_badge.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tv_my_event_badge.setVisibility(View.GONE);
        }
        Picasso.with(mContext).load(row.image).placeholder(mContext.getResources().getDrawable(R.drawable.animated_progress)).into(holder.iv_my_event_image);

        // The image height is the parent width times the cover ratio, truncated by the int cast,
        // and the width is forced to the parent's width.
        int eventMainHeight = (int) (parent.getWidth() * Const.COVER_IMAGE_RATIO);
        RelativeLayout.LayoutParams eventMainImageParams = new RelativeLayout.LayoutParams(parent.getWidth(), eventMainHeight);
        holder.iv_my_event_image.setLayoutParams(eventMainImageParams);

        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        final HeaderViewHolder headerViewHolder;

        // A convertView without a tag is inflated fresh rather than cast.
        if (convertView == null || convertView.getTag() == null)
        {
            headerViewHolder = new HeaderViewHolder();

            convertView = mInflater.inflate(R.layout.row_my_events_header, parent, false);

            headerViewHolder.tv_header = (TextView) convertView.findViewById(R.id.tv_header);

            convertView.setTag(headerViewHolder);
        }

        else
        {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        String attendace;

        // The filtered case is checked first because positions in a filtered list no longer line
        // up with mFinalDataRequested. Otherwise, with 2 requested and 3 attending rows, positions
        // 0-1 get my_events_shouldbe and positions 2-4 get my_events_havebeen.
        if (filtered)
        {
            attendace = mContext.getString(R.string.home_tab_events);
        }

        else if(position < mFinalDataRequested.size()){
            attendace = mContext.getString(R.string.my_events_shouldbe);
        }else{
            attendace = mContext.getString(R.string.my_events_havebeen);
        }


        headerViewHolder.tv_header.setText(attendace);

        // The header background must be a GradientDrawable; it is recolored with mColor on every
        // bind.
        GradientDrawable shape = (GradientDrawable) headerViewHolder.tv_header.getBackground();
        shape.setColor(mColor);

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Two ids split the list into two header groups. Filtered rows and requested rows share
        // the same id, so a filtered list shows a single header.
        if(filtered || position < mFinalDataRequested.size())
            return 12345;
        else
            return " ".charAt(0);
    }

    private class HeaderViewHolder
    {
        TextView tv_header;
    }

    private class ViewHolder
    {
        TextView tv_my_event_title;
        TextView tv_my_event_date;
        TextView tv_my_event_location;
        ImageView iv_my_event_image;
        TextView tv_my_event_badge;
    }
}
