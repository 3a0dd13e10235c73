/*
 * Supplies the two tabs of the people screen. Both fragments are created once in the constructor,
 * each with its own Bundle holding the same event data under "event_data", and getItem hands back
 * those same instances rather than building new ones.
 */
package com.mivono.appyvent.peoples;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;

/**
 * Adapter used for the ViewPager of the Peoples feature
 */
public class AdapterTabsPagerPeoples extends FragmentPagerAdapter {
    /**
     * Tab count and titles both come from this resource array, so its length sets how many tabs
     * the pager asks for.
     */
    private final String[] mTabTitles;
    private final FragmentAllPeoples mFragmentAllPeoples;
    private final FragmentMyPeoples mFragmentMyPeoples;

    public AdapterTabsPagerPeoples(FragmentManager fm, Context context, EventData eventData) {
        super(fm);
        mTabTitles = context.getResources().getStringArray(R.array.connections_tabs_array);
        // Find all Connections tab
        mFragmentAllPeoples = new FragmentAllPeoples();
        Bundle bundle = new Bundle();
        bundle.putSerializable("event_data", eventData);
        mFragmentAllPeoples.setArguments(bundle);
        // My Connections tab
        mFragmentMyPeoples = new FragmentMyPeoples();
        Bundle bundle_2 = new Bundle();
        bundle_2.putSerializable("event_data", eventData);
        mFragmentMyPeoples.setArguments(bundle_2);
    }

    @Override
    public Fragment getItem(int index) {
        Fragment myFragment = null;
        // Index 0 is the all-people list and index 1 the user's own connections; any other index
        // yields null.
        switch (index) {
            case 0:
                myFragment = mFragmentAllPeoples;
                break;
            case 1:
                myFragment = mFragmentMyPeoples;
                break;
        }

        return myFragment;
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }
}
