package com.mivono.appyvent.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mivono.appyvent.R;

/**
 * Info window of the event pin: the marker's title (the event name) over its snippet (the
 * address), inside the map's default frame.
 */
public class MapPopupAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater mInflater;

    public MapPopupAdapter(LayoutInflater inflater, Context context) {
        mInflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        @SuppressLint("InflateParams")
        View popup = mInflater.inflate(R.layout.map_popup, null);
        ((TextView) popup.findViewById(R.id.tv_map_popup_title)).setText(marker.getTitle());
        ((TextView) popup.findViewById(R.id.tv_map_popup_snippet)).setText(marker.getSnippet());
        return popup;
    }
}
