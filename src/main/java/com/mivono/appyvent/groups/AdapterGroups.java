package com.mivono.appyvent.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.GroupsReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid adapter for group events. mWorkingData is a copy rewritten by filter(), while mFinalData
 * is a private copy of the full set; the caller's list is left as it was passed in.
 */
class AdapterGroups extends BaseAdapter implements Adapter
{
	private final Context mContext;
	private ArrayList<GroupsReceived.EventNode> mFinalData = new ArrayList<>();
	private ArrayList<GroupsReceived.EventNode> mWorkingData;
	private LayoutInflater mInflater;

	AdapterGroups(Context mContext, ArrayList<GroupsReceived.EventNode> mGroups)
	{
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		// Snapshot of every group, kept unchanged so any search can go back to the full set.
		this.mFinalData.addAll(mGroups);
		// A copy too, so filtering never changes the caller's list (the fragment's argument, read
		// again when its view is recreated).
		this.mWorkingData = new ArrayList<>(mGroups);
	}

	/**
	 * Case-insensitive substring match on name, date or address, so "par" matches "Paris Meetup".
	 * An empty query restores every group. charText and the three fields must be non-null.
	 */
	public void filter(String charText)
    {
        //clear the original arraylist and add the relevant events according to search
        charText = charText.toLowerCase(Locale.getDefault());
        mWorkingData.clear();
        if (charText.length() == 0)
        {
            mWorkingData.addAll(mFinalData);
        }
        else
        {
            ArrayList<GroupsReceived.EventNode> combineData = new ArrayList<>();
            combineData.addAll(mFinalData);
            for (GroupsReceived.EventNode eventData : combineData)
            {
                if (eventData.name.toLowerCase(Locale.getDefault()).contains(charText) ||
                        eventData.date.toLowerCase(Locale.getDefault()).contains(charText) ||
                        eventData.address.toLowerCase(Locale.getDefault()).contains(charText))
                {
                    mWorkingData.add(eventData);
                }
            }
        }
        // Lets the grid re-read getCount() and redraw after the list changes.
        notifyDataSetChanged();
    }

	@Override
	public int getCount()
	{
		return mWorkingData.size();
	}

	@Override
	public GroupsReceived.EventNode getItem(int position)
	{
		return mWorkingData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is only the position, so the same group gets a different id after filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Holder lookups run only when a view is first inflated. Recycled views reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.groups_grid_item,
					parent, false);

			holder.iv_my_event_image = (CircularImageView) convertView.findViewById(R.id.iv_my_event_image);
			holder.tv_my_event_title = (TextView) convertView.findViewById(R.id.tv_my_event_title);
			holder.tv_my_event_badge = (TextView) convertView.findViewById(R.id.tv_my_event_badge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupsReceived.EventNode group = getItem(position);
		holder.tv_my_event_title.setText(group.name);
		// Both branches set the visibility because a recycled cell may still show the previous
		// group's badge. For example, 3 new items shows "+3".
		if (group.newItems > 0)
		{
			holder.tv_my_event_badge.setText("+" + group.newItems);
			holder.tv_my_event_badge.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tv_my_event_badge.setVisibility(View.GONE);
		}
		//using picasso to load the image from server and set it to the holder
		Picasso.with(mContext)
				.load(group.image)
				.placeholder(mContext.getResources().getDrawable(R.drawable.animated_progress))
				.into(holder.iv_my_event_image);

		return convertView;
	}

	private class ViewHolder
	{
		TextView tv_my_event_title;
		TextView tv_my_event_badge;
		CircularImageView iv_my_event_image;
	}
}
