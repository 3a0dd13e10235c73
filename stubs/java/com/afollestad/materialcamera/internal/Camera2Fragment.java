package com.afollestad.materialcamera.internal;

/**
 * Device stand-in for the material-camera library's video tab on the Camera2 API.
 */
public class Camera2Fragment extends BaseCameraFragment {
    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }
}
