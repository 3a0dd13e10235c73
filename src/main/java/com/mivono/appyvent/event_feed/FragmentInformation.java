/*
 * Shows one event's details, read from the "event_data" argument. onCreateView inflates the layout
 * and, when an event is present, inserts image, title and description views into the container,
 * then queues a map step on the UI thread. That step adds a child SupportMapFragment, a map view
 * and a directions view, but only when the event has coordinates, a usable address and
 * displayEventInfo set; otherwise it hides the map layout. When a GoogleMap arrives through
 * onMapReady, setUpMap centres it on the event and adds a tinted pin whose info window opens
 * directions. Requests tagged with this class name are cancelled when the view is destroyed.
 */
package com.mivono.appyvent.event_feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.MapPopupAdapter;
import com.mivono.appyvent.classes.baseclasses.NDBaseDirectionsView;
import com.mivono.appyvent.classes.baseclasses.NDBaseEventTitleView;
import com.mivono.appyvent.classes.baseclasses.NDBaseImageView;
import com.mivono.appyvent.classes.baseclasses.NDBaseMapView;
import com.mivono.appyvent.classes.baseclasses.NDBaseShortDescriptionView;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentInformation extends Fragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Used as the request tag, so onDestroyView cancels only requests queued under this class's
     * simple name.
     */
    private static final String TAG = FragmentInformation.class.getSimpleName();

    private EventData mEventData;
    private LinearLayout mContainerLayout;
    private FragmentManager fm;
    /**
     * Null until onMapReady assigns it; setUpMap relies on it being set.
     */
    private GoogleMap map;
    /**
     * Child of the inflated container that hosts the map; the map step in initCells shows or hides
     * it.
     */
    private RelativeLayout mapLayout;
    /**
     * Created afresh inside the map step and placed in R.id.mapContainer through the child
     * fragment manager fm, so its lifecycle follows this fragment.
     */
    private SupportMapFragment supportMapFragment;

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        // A missing key only leaves mEventData null, in which case setDataToViews builds no cells.
        mEventData = (EventData) getArguments().getSerializable("event_data");
        v = inflater.inflate(R.layout.fragment_information, container, false);
        // Must run before setDataToViews, because the cell builders insert into mContainerLayout
        // and the map step uses fm and mapLayout.
        getViewIds(v);
        setDataToViews();

        return v;
    }

    private void setDataToViews() {
        if (mEventData != null) {
            initCells();
        }
    }

    private void getViewIds(View v) {
        // Child fragment manager, so the nested map fragment belongs to this fragment rather than
        // to the activity.
        fm = getChildFragmentManager();
        mContainerLayout = (LinearLayout) v.findViewById(R.id.container);
        mapLayout = (RelativeLayout) mContainerLayout.findViewById(R.id.mapLayout);
    }

    /**
     * Held so the map view built in initMapCell stays reachable after the map step returns.
     */
    NDBaseMapView mapCell;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing drops items placed by the host activity or by other fragments, leaving only the
        // home button handled below.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home/up arrow behaves like the system back button; other ids go to the
                // default handler.
                getActivity().onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside taps: the positive button only
     * cancels it, and the negative button opens the system location settings screen.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("" + "AppyVent")
                .setMessage(
                        getResources().getString(R.string.general_no_gps_title))
                .setCancelable(false)
                .setPositiveButton(
                        getResources().getString(R.string.general_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(
                        getActivity().getString(R.string.general_no_gps_msg),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    @SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued requests tagged with TAG, so their responses do not reach a fragment whose
        // views are gone.
        NDapplication.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour, so a tap still opens the info
        // window built by MapPopupAdapter.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // setUpMap reads map, so the field is assigned first.
        map = googleMap;
        setUpMap();
    }

    private void initCells() {
        // The text cells are added synchronously. Order matters because each inserts just before
        // the container's last child, so image, title and description end up above that child in
        // call order.
        initImageCell();
        initTitleCell();
        initDescriptionCell();

        new Thread(new Runnable() {
            public void run() {
                // runOnUiThread from the worker thread queues the map step, so it runs on the UI
                // thread after onCreateView has returned. A fragment already detached skips it.
                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Example: eventLat "52.1", eventLon "4.3", address "Main St" and
                        // displayEventInfo true show the map. An address of "0", an empty
                        // coordinate or displayEventInfo false hides the whole map layout and adds
                        // no directions view.
                        if (Utils.isEmpty(mEventData.eventLat) == false && Utils.isEmpty(mEventData.eventLon) == false && Utils.isEmpty(mEventData.eventAddress) == false && "0".equals(mEventData.eventAddress) == false && mEventData.displayEventInfo) {
                            // MAP
                            supportMapFragment = SupportMapFragment.newInstance();
                            // commit() is asynchronous, so the map fragment may not be attached
                            // yet when initMapCell receives it.
                            fm.beginTransaction().replace(R.id.mapContainer, supportMapFragment).commit();
                            initMapCell();
                            // Direction
                            initDirectionCell();
                            mapLayout.setVisibility(View.VISIBLE);
                        } else {
                            mapLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    private void initImageCell() {
        // Only events with a non-empty image URL get an image view.
        if (mEventData.eventImage.length() != 0) {
            NDBaseImageView imageCell = new NDBaseImageView(getActivity());
            imageCell.setImageUrl(mEventData.eventImage);
            // Worked example: with two children in the container, idx is 1, so the image goes
            // before the last child. The next cell then sees three children and inserts at 2,
            // still before that same last child.
            int idx = mContainerLayout.getChildCount() - 1;
            mContainerLayout.addView(imageCell, idx);
        }
    }

    private void initTitleCell() {
        NDBaseEventTitleView titleCell = new NDBaseEventTitleView(getActivity());
        titleCell.setTitle(mEventData.eventName);
        titleCell.setDate(mEventData.eventDate);
        // When event info is hidden, the date is blanked after being set, so the title shows
        // without a date.
        if (mEventData.displayEventInfo == false) {
            titleCell.setDate("");
        }

        // The event's themeColor wins; otherwise the user's app colour string is used.
        // Color.parseColor throws IllegalArgumentException for text that is not a recognised
        // colour.
        if (mEventData != null && mEventData.themeColor != null && mEventData.themeColor.length() > 0)
            titleCell.setTitleColor(Color.parseColor(mEventData.themeColor));
        else
            titleCell.setTitleColor(Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString()));

        int idx = mContainerLayout.getChildCount() - 1;
        mContainerLayout.addView(titleCell, idx);
    }

    private void initDescriptionCell() {
        if (mEventData.eventDescription.length() != 0) {
            NDBaseShortDescriptionView descriptionCell = new NDBaseShortDescriptionView(getActivity());
            descriptionCell.setTitle(mEventData.eventDescription);
            int idx = mContainerLayout.getChildCount() - 1;
            mContainerLayout.addView(descriptionCell, idx);
        }
    }

    private void initMapCell() {
        // Passes the coordinates, address, name, the just-created map fragment and the container
        // to the map view, which builds its part of the layout in initMapView.
        mapCell = new NDBaseMapView(getActivity(), mEventData.eventLat, mEventData.eventLon, mEventData.eventAddress, mEventData.eventName, supportMapFragment, mContainerLayout);
        mapCell.initMapView();
    }

    private void initDirectionCell() {
        if (mEventData.displayEventInfo) {
            NDBaseDirectionsView directionsCell = new NDBaseDirectionsView(getActivity(), mEventData.eventLat, mEventData.eventLon, mEventData.eventAddress);
            directionsCell.setTitle(mEventData.eventAddress);
            if (mEventData != null && mEventData.themeColor != null && mEventData.themeColor.length() > 0)
                directionsCell.setButtonsColor(Color.parseColor(mEventData.themeColor));
            else
                directionsCell.setButtonsColor(Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString()));

            // Uses the full child count, so unlike the text cells, the directions view is appended
            // as the very last child of the container.
            int idx = mContainerLayout.getChildCount();
            mContainerLayout.addView(directionsCell, idx);
        }
    }

    private void setUpMap() {

        // Float.parseFloat throws NumberFormatException for non-numeric text; initCells builds the
        // map only when both strings are non-empty.
        float lat = Float.parseFloat(mEventData.eventLat);
        float lon = Float.parseFloat(mEventData.eventLon);
        LatLng eventPosition = new LatLng(lat, lon);
        // clear() removes any earlier marker before a new one is added, so repeated onMapReady
        // calls leave a single pin.
        map.clear();
        // Jumps straight to zoom 18 on the event, then animates out to zoom 14 over 2000 ms.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(eventPosition, 18f));
        map.animateCamera(CameraUpdateFactory.zoomTo(14f), 2000, null);
        // Passing null removes any my-location change listener from this map.
        map.setOnMyLocationChangeListener(null);

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        MapPopupAdapter mapAdapter = new MapPopupAdapter(inflater, getActivity());
        map.setInfoWindowAdapter(mapAdapter);
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The marker's snippet holds the event address, which is URL-encoded as the
                // destination; dirflg=d asks for driving directions.
                Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(marker.getSnippet()) + "&dirflg=d"));
                getActivity().startActivity(navigation);
            }
        });

        //Set up the color filter from the event color.
        Drawable drawable = getResources().getDrawable(R.drawable.map_pin);
        // The event's theme colour wins and the app colour is the fallback, as for the title.
        if (mEventData.themeColor != null && mEventData.themeColor.length() > 0)
            drawable = Utils.setFilterColor(drawable, Color.parseColor(mEventData.themeColor));
        else
            drawable = Utils.setFilterColor(drawable, Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString()));
        // The tinted drawable's bitmap becomes the marker icon, so the pin matches the title
        // colour.
        Bitmap markerIcon = ((BitmapDrawable) drawable).getBitmap();


        // Title and snippet feed the info window; the snippet is later read back as the directions
        // destination.
        map.addMarker(new MarkerOptions().position(eventPosition).title(mEventData.eventName).snippet(mEventData.eventAddress).icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
    }


}
