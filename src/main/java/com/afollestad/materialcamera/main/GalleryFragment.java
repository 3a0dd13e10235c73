/*
 * Opens the system content picker when its page becomes visible, then moves the host tab activity
 * to another page after returning. setMenuVisibility launches the picker and sets galleryOpened.
 * onResume sees that flag and, 100 ms later on the UI thread, calls setPage(1) and clears the
 * flag. The host activity must be a BaseCaptureTabActivity, because both paths cast to it.
 */
package com.afollestad.materialcamera.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialcamera.R;
import com.afollestad.materialcamera.internal.BaseCaptureInterface;

import java.util.Timer;
import java.util.TimerTask;

public class GalleryFragment extends Fragment {
    /**
     * Request code for startActivityForResult. The call goes through getActivity(), so the result
     * is delivered to the activity, not this fragment.
     */
    public static final int LOAD_IMAGE = 123;
    private boolean galleryOpened;
    private boolean mCreated;
    private boolean mPaused;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCreated = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // mCreated prevents a launch before onViewCreated has run, and mPaused blocks a launch
        // between onPause and onResume.
        if (menuVisible && mCreated && !mPaused ) {
            BaseCaptureInterface mInterface = (BaseCaptureTabActivity) getActivity();

            String type;
            if (mInterface.isVideoAllow() && !mInterface.isPhotoAllow()) {
                type = "video/*";
            } else if (mInterface.isPhotoAllow() && !mInterface.isVideoAllow()) {
                type = "image/*";
            } else {
                type = "*/*";
            }

            Intent loadIntent;
            loadIntent = new Intent();
            loadIntent.setType(type);
            loadIntent.setAction(Intent.ACTION_GET_CONTENT);
            getActivity().startActivityForResult(loadIntent, LOAD_IMAGE);
            galleryOpened = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        if (galleryOpened) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseCaptureTabActivity)getActivity()).setPage(1);
                            galleryOpened = false;
                        }
                    });
                }
            }, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }
}
