package com.afollestad.materialcamera.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

/**
 * Device stand-in for the material-camera library's CameraUtil (the members this app calls).
 */
public class CameraUtil {
    /** There is no camera here; Camera2 is taken to be there from API 21 on. */
    public static boolean hasCamera2(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The same hue with its value lowered by a fifth (status bar under a primary color). */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
