package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps' BitmapDescriptor: a marker's icon, from a bitmap or a drawable
 * resource.
 */
public class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /**
     * For the stand-in map, which draws the icon.
     */
    public Drawable getDrawable(Context context) {
        if (mBitmap != null) {
            return new BitmapDrawable(context.getResources(), mBitmap);
        }
        return context.getResources().getDrawable(mResourceId);
    }
}
