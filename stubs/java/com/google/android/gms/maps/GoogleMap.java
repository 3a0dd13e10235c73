package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Maps' GoogleMap, drawn on a stand-in MapView without tiles. It keeps its
 * markers and camera; each marker is a view (its icon, or a red dot) placed by a flat projection
 * around the camera target. Tapping a marker shows its info window (from the adapter, else its
 * title), and tapping the window calls the info-window click listener. Camera moves are immediate.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final ViewGroup mView;
    private final Map<View, Marker> mMarkers = new LinkedHashMap<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private View mInfoWindow;
    private View mInfoWindowMarkerView;

    GoogleMap(ViewGroup view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.mTarget != null ? update.mTarget : mCameraPosition.target;
        mCameraPosition = new CameraPosition(target, update.mZoom);
        for (View markerView : mMarkers.keySet()) {
            place(markerView, 0);
        }
        if (mInfoWindow != null) {
            place(mInfoWindow, mInfoWindowMarkerView.getMeasuredHeight());
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The duration is ignored and onFinish runs before this returns, whereas Google Maps animates
     * over time and calls onFinish only once the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The stand-in has no location to report.
     */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView markerView = new ImageView(mView.getContext());
        if (options.getIcon() != null) {
            markerView.setImageDrawable(options.getIcon().getDrawable(mView.getContext()));
        } else {
            // With no icon, this red dot takes the place of the default marker pin that Google
            // Maps draws.
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            int size = (int) (16 * mView.getResources().getDisplayMetrics().density);
            dot.setIntrinsicWidth(size);
            dot.setIntrinsicHeight(size);
            dot.getPaint().setColor(Color.RED);
            markerView.setImageDrawable(dot);
        }
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(v, marker);
            }
        });
        mMarkers.put(markerView, marker);
        mView.addView(markerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(markerView, 0);
        return marker;
    }

    public void clear() {
        for (View markerView : mMarkers.keySet()) {
            mView.removeView(markerView);
        }
        mMarkers.clear();
        mView.removeView(mInfoWindow);
        mInfoWindow = null;
    }

    private void showInfoWindow(View markerView, final Marker marker) {
        mView.removeView(mInfoWindow);
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView title = new TextView(mView.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            window = title;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindow = window;
        mInfoWindowMarkerView = markerView;
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(window, markerView.getMeasuredHeight());
    }

    /**
     * Puts the view's bottom centre this far above its marker's point (a marker's own view: 0).
     */
    private void place(View view, int above) {
        Marker marker = mMarkers.get(view == mInfoWindow ? mInfoWindowMarkerView : view);
        // Latitude is mapped linearly here, unlike the Mercator projection of Google Maps, so
        // markers far from the target are drawn away from where Google Maps would show them; at
        // zoom 2 and density 1, scale is 256 * 4 / 360, about 2.84 pixels per degree.
        float scale = 256f * (float) Math.pow(2, mCameraPosition.zoom) / 360f
                * mView.getResources().getDisplayMetrics().density;
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setTranslationX((float) (marker.getPosition().longitude - mCameraPosition.target.longitude) * scale);
        view.setTranslationY((float) (mCameraPosition.target.latitude - marker.getPosition().latitude) * scale
                - above - view.getMeasuredHeight() / 2f);
    }
}
