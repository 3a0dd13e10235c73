package com.afollestad.materialcamera.internal;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialcamera.R;

import java.io.File;

/**
 * Device stand-in for the material-camera library's camera tab (there is no camera here). The
 * shutter takes the file named by the system property "appyvent.camera.file" (a photo or video
 * path) and hands it to the capture activity, which copies it into the save folder. Unset, the
 * shutter does nothing. This is the video tab; MUCameraPictureFragment is the photo tab.
 */
public abstract class BaseCameraFragment extends Fragment implements View.OnClickListener {
    public static final String CAMERA_FILE = "appyvent.camera.file";

    protected boolean isVideo() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(isVideo() ? R.layout.mcam_fragment_video : R.layout.mcam_fragment_picture, container, false);
        view.findViewById(isVideo() ? R.id.mcam_record_video : R.id.mcam_take_picture).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String path = System.getProperty(CAMERA_FILE);
        if (path != null) {
            ((BaseCaptureInterface) getActivity()).useMedia(Uri.fromFile(new File(path)), isVideo());
        }
    }
}
