package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialcamera.main.BaseCaptureTabActivity;

/**
 * Device stand-in for the builder of the material-camera library (the app's copy of the library
 * lacks it). start() opens BaseCaptureTabActivity for a result, with every choice as an extra of
 * the same name ("save_dir", "length_limit", "primary_color", "photo_allow", ...). The "camera"
 * there takes its picture or video from a file named by a system property: see
 * BaseCaptureTabActivity.
 */
public class MaterialCamera {
    private Activity mContext;
    private Intent mIntent;

    public MaterialCamera(Activity context) {
        mContext = context;
        mIntent = new Intent(context, BaseCaptureTabActivity.class);
    }

    /** A folder name under the external storage. */
    public MaterialCamera saveDir(String dir) {
        mIntent.putExtra("save_dir", dir);
        return this;
    }

    public MaterialCamera showPortraitWarning(boolean show) {
        mIntent.putExtra("show_portrait_warning", show);
        return this;
    }

    public MaterialCamera allowRetry(boolean allow) {
        mIntent.putExtra("allow_retry", allow);
        return this;
    }

    public MaterialCamera autoSubmit(boolean auto) {
        mIntent.putExtra("auto_submit", auto);
        return this;
    }

    public MaterialCamera defaultToFrontFacing(boolean frontFacing) {
        mIntent.putExtra("default_to_front_facing", frontFacing);
        return this;
    }

    public MaterialCamera primaryColor(int color) {
        mIntent.putExtra("primary_color", color);
        return this;
    }

    /** The video length limit in seconds, read back as "length_limit" by VideoTrimmerActivity. */
    public MaterialCamera countdownSeconds(int seconds) {
        mIntent.putExtra("length_limit", seconds);
        return this;
    }

    /** true opens the camera tab first, false the video tab. */
    public MaterialCamera startCameraElseVideo(boolean camera) {
        mIntent.putExtra("start_camera_else_video", camera);
        return this;
    }

    public MaterialCamera videoPreferredAspect(float aspect) {
        mIntent.putExtra("video_preferred_aspect", aspect);
        return this;
    }

    public MaterialCamera qualityProfile(int profile) {
        mIntent.putExtra("quality_profile", profile);
        return this;
    }

    public MaterialCamera isPhotoAllow(boolean allow) {
        mIntent.putExtra("photo_allow", allow);
        return this;
    }

    public MaterialCamera isVideoAllow(boolean allow) {
        mIntent.putExtra("video_allow", allow);
        return this;
    }

    public void start(int requestCode) {
        mContext.startActivityForResult(mIntent, requestCode);
    }
}
