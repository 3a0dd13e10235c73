package com.afollestad.materialcamera.internal;

/**
 * Device stand-in for the material-camera library's video tab on the old camera API.
 */
public class CameraFragment extends BaseCameraFragment {
    public static CameraFragment newInstance() {
        return new CameraFragment();
    }
}
