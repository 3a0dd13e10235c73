/*
 * Supplies the profile pager's pages. The page count and titles come from a string array resource,
 * and getItem maps index 0 to FragmentProfile and index 1 to FragmentSettings.
 */
package com.mivono.appyvent.profile;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivono.appyvent.R;

public class AdapterTabsPagerProfile extends FragmentPagerAdapter
{
    private final String[] mTabTitles;

    public AdapterTabsPagerProfile(FragmentManager fm, Context context)
    {
        super(fm);

        mTabTitles = context.getResources().getStringArray(R.array.profile_tabs_array);
    }

    @Override
    public Fragment getItem(int index)
    {
        // Any index other than 0 or 1 returns null, so no title beyond the second gets a fragment.
        FragmentBase frag = null;

        // getItem is called to instantiate the fragment for the given page.
        switch (index)
        {
            case 0:
                frag = new FragmentProfile();
                break;
            case 1:
                frag = new FragmentSettings();
                break;
        }

        return frag;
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
