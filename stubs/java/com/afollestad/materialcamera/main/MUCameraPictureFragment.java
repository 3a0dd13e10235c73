package com.afollestad.materialcamera.main;

import com.afollestad.materialcamera.internal.BaseCameraFragment;

/**
 * Device stand-in for the app's photo tab: its shutter takes the picture from the file named by
 * the system property "appyvent.camera.file" (see BaseCameraFragment).
 */
public class MUCameraPictureFragment extends BaseCameraFragment {
    @Override
    protected boolean isVideo() {
        return false;
    }
}
