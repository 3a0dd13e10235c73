package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a marker placed by the stand-in GoogleMap.
 */
public class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }
}
