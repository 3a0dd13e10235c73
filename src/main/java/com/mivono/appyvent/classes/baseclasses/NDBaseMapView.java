/*
 * A RelativeLayout that drives a map fragment and address label supplied by the caller instead of
 * inflating its own layout. The constructor shows the address in the label found in the passed
 * view. initMapView must then be called to request the map asynchronously; onMapReady stores it
 * and places a single pin at the parsed coordinates, titled with the name and carrying the address
 * as snippet. Tapping the pin's info window opens a maps directions URL built from that snippet.
 */
package com.mivono.appyvent.classes.baseclasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.MapPopupAdapter;
import com.mivono.appyvent.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class NDBaseMapView extends RelativeLayout implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
	
	private Context mContext;
	private TextView mTxtTitle;
	private String mAddress =  "";
	private String mLat = "";
	private String mLon = "";
	private String mName = "";
	/**
	 * Null until onMapReady runs; setUpMap uses it only after it is set.
	 */
	private GoogleMap map;
    private SupportMapFragment mMapFragment;
    private View mView;
	
	public NDBaseMapView(Context context, String Lat, String Lon, String Address, String name, SupportMapFragment mapFragment, View view) {
		
		super(context);
		
		mContext = context;
		mName = name;
		mAddress = Address;
		mLat = Lat;
		mLon = Lon;
        mView = view;
        mMapFragment = mapFragment;

		initializeView();
	}
	
	/**
	 * Html.fromHtml parses the markup and toString keeps only the text, so "<b>Main Hall</b>"
	 * shows as "Main Hall"; null or empty input leaves the label unchanged.
	 */
	public void setTitle(String val){
		if (val != null && val.length() != 0){
			String mStripped = Html.fromHtml(val).toString();
			mTxtTitle.setText(mStripped);
		}
	}
	
	private void initializeView() {
		
		if(mContext != null){
            // Looked up in the supplied view, not in this layout, because nothing is inflated into
            // this RelativeLayout.
            mTxtTitle = (TextView)mView.findViewById(R.id.mapEventLocationTxt);

            mTxtTitle.setText(mAddress);
		}
	}

    /**
     * Call after construction with a non-null fragment; the map arrives later through onMapReady.
     */
    public void initMapView(){
        getMapFragment().getMapAsync(this);
    }

    private SupportMapFragment getMapFragment() {
        return mMapFragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        setUpMap();
    }


	private void setUpMap(){
        // Empty coordinates skip all map setup: no camera move and no marker. Non-numeric text
        // makes Float.parseFloat throw NumberFormatException.
        if (!Utils.isEmpty(mLat) && !Utils.isEmpty(mLon)) {
            float Lat = Float.parseFloat(mLat);
            float Lon = Float.parseFloat(mLon);

            LatLng you = new LatLng(Lat, Lon);
			// Set zoom level

            map.clear();
            // Jumps straight to zoom 18 on the pin, then animates out to zoom 14 over 2000 ms, so
            // the map pulls back from a close-up.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(you, 18));
			map.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
            // Unregister the location change listener
            map.setOnMyLocationChangeListener(null);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Info windows for the marker are drawn by MapPopupAdapter instead of the default
            // window.
            map.setInfoWindowAdapter(new MapPopupAdapter(inflater, mContext));

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The snippet is mAddress, set on the marker below, so directions target the
                    // event address.
                    Intent navigation = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr="
                                    + Uri.encode(marker.getSnippet()) + "&dirflg=d"));

                    mContext.startActivity(navigation);

                }
            });

            // Creating and Adding Marker
            map.addMarker(new MarkerOptions()
                    .position(you)
                    .title(mName)
                    .snippet(mAddress)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
        }
	}



    /**
     * Returning false lets the map run its default marker click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
