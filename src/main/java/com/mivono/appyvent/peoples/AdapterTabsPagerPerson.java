/*
 * Supplies the three tabs of a person's screen, building a new fragment each time getItem is
 * called: an info fragment at index 0 and a grid fragment at indices 1 and 2 that differ only by
 * their "type" argument.
 */
package com.mivono.appyvent.peoples;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivono.appyvent.R;

/**
 * Adapter used for the ViewPager of the Peoples feature
 */
public class AdapterTabsPagerPerson extends FragmentPagerAdapter {
    private final String[] mTabTitles;

    public AdapterTabsPagerPerson(FragmentManager fm, Context context) {
        super(fm);
        // Tab count and titles both come from this resource array.
        mTabTitles = context.getResources().getStringArray(R.array.person_tabs_array);
    }

    @Override
    public Fragment getItem(int index) {
        Fragment myFragment = null;
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet,
        // so returning a new instance is expected; other indices yield null.
        switch (index) {
            case 0:
                myFragment = new FragmentPersonInfo();
                break;
            case 1:
                myFragment = getFragment(FragmentPersonGrid.TYPE_PHOTOS);
                break;
            case 2:
                myFragment = getFragment(FragmentPersonGrid.TYPE_CHEERS);
                break;
        }

        return myFragment;
    }

    /**
     * Puts the type under "type" in the arguments, so the two grid tabs receive different type
     * values.
     */
    @NonNull
    private Fragment getFragment(String type) {
        FragmentPersonGrid fragmentPersonGrid = new FragmentPersonGrid();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragmentPersonGrid.setArguments(bundle);
        return fragmentPersonGrid;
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
