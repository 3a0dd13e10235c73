/*
 * Builds a two-tab pager over the server's MyEvents reply. The constructor creates one
 * FragmentGroups for each of its two lists and hands that list over as the "type" argument. The
 * pager then fetches the fragments by index and takes its tab count and titles from the
 * groups_tabs_array resource.
 */
package com.mivono.appyvent.groups;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivono.appyvent.Objects.network.receive.GroupsReceived;
import com.mivono.appyvent.R;

import java.util.ArrayList;

public class AdapterTabsPagerGroups extends FragmentPagerAdapter
{
	private FragmentGroups fragmentGroupsAll;
	private FragmentGroups fragmentGroupsConnected;
	private final String[] mTabTitles;
	//constructor
	public AdapterTabsPagerGroups(Context context, FragmentManager fm, GroupsReceived.MyEvents myEventsData)
	{
		super(fm);
		this.mTabTitles = context.getResources().getStringArray(R.array.groups_tabs_array);

		//create fragments
		fragmentGroupsAll = setGroupsFragment(myEventsData.allGroups);
		fragmentGroupsConnected = setGroupsFragment(myEventsData.myGroups);
	}

	private FragmentGroups setGroupsFragment(ArrayList<GroupsReceived.EventNode> mEvents)
	{
		FragmentGroups fragment = new FragmentGroups();
		Bundle bundle = new Bundle();
		// FragmentGroups reads this list back under the same "type" key; a null list arrives there
		// as null and that tab gets no adapter.
		bundle.putSerializable("type", mEvents);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Fragment getItem(int index)
	{
		// Index 0 shows myGroups and 1 shows allGroups, so the titles in groups_tabs_array must be
		// in the same order; any other index yields null.
		switch (index)
		{
			case 0:
				return fragmentGroupsConnected;
			case 1:
				return fragmentGroupsAll;
		}

		return null;
	}

	@Override
	public int getCount()
	{
		return mTabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return mTabTitles[position];
	}

}
