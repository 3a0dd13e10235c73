/*
 * Builds one pager page for each entry in the profiles array. Each entry is matched against
 * localized resource strings to pick a gallery, photo or video capture fragment. The same array
 * supplies the page titles and the page count.
 */
package com.afollestad.materialcamera.internal;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.afollestad.materialcamera.R;
import com.afollestad.materialcamera.main.GalleryFragment;
import com.afollestad.materialcamera.main.MUCameraPictureFragment;
import com.afollestad.materialcamera.util.CameraUtil;

public class ProfileTabsPagerAdapter extends FragmentPagerAdapter {
    private final String[] mProfiles;
    private Activity mContext;

    public ProfileTabsPagerAdapter(FragmentManager fm, Activity mContext, String[] profiles) {
        super(fm);
        this.mProfiles = profiles;
        this.mContext = mContext;

    }

    @Override
    public Fragment getItem(int position) {
        // Matching uses exact equality with the resource text, so an entry that differs from the
        // gallery, camera and video strings falls through and returns null.
        if (mContext.getString(R.string.gallery).equals(mProfiles[position])) {
            return new GalleryFragment();

        } else if (mContext.getString(R.string.camera).equals(mProfiles[position])) {
            return new MUCameraPictureFragment();

        } else if (mContext.getString(R.string.video).equals(mProfiles[position])) {
            BaseCameraFragment fragment;
            // Camera2Fragment is used when CameraUtil.hasCamera2 reports true, otherwise
            // CameraFragment. Either one receives the host activity's intent extras as its
            // arguments.
            if (CameraUtil.hasCamera2(mContext)){
                fragment = Camera2Fragment.newInstance();
            } else {
                fragment = CameraFragment.newInstance();
            }
            fragment.setArguments(mContext.getIntent().getExtras());
            return fragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mProfiles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mProfiles[position];
    }
}
