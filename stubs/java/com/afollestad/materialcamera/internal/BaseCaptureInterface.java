package com.afollestad.materialcamera.internal;

import android.net.Uri;

/**
 * Device stand-in for the material-camera library's capture interface: what the tabs ask of the
 * capture activity.
 */
public interface BaseCaptureInterface {
    boolean isPhotoAllow();

    boolean isVideoAllow();

    /** Copies the media into the save folder and ends the capture with it. */
    void useMedia(Uri uri, boolean video);
}
