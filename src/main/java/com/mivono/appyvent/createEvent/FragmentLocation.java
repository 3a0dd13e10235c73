/*
 * Collects the event date, time and place for the create-event tabs and shows the chosen place on
 * an embedded Google map. The date and time fields open picker dialogs, and the place field offers
 * suggestions through PlacesAutoCompleteAdapter. Picking a suggestion starts a lookup whose result
 * is stored in mLat and mLon and moves the map there once mGoogleMap exists. The MapView is
 * created in onCreateView and is passed the fragment's lifecycle calls. isMandatoryFilled checks
 * the three fields, and onSave writes them into
 * ActivityCreateEventTabs.sSendFinishCreateEvent.postData.
 */
package com.mivono.appyvent.createEvent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.PlacesAutoCompleteAdapter;
import com.mivono.appyvent.profile.FragmentBase;
import com.mivono.appyvent.utils.DatePickerFragment;
import com.mivono.appyvent.utils.TimePickerFragment;
import com.mivono.appyvent.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentLocation extends FragmentBase {

    private TextView et_create_event_data_date,
            et_create_event_data_time;
    private MapView map_create_event_map;
    private AutoCompleteTextView actv_location;

    /**
     * Null until onMapReady runs; camera moves and markers are skipped while it is null.
     */
    private GoogleMap mGoogleMap;

    /**
     * Coordinates are kept as the strings returned by the place lookup. They stay null if the user
     * types an address without picking a suggestion, and they keep the last pick if the text is
     * edited afterwards.
     */
    private String mLat,
            mLon;

    public FragmentLocation() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_event_date_location, container, false);
        getViewsIds(rootView);
        // MapView.onCreate has to run before the map view is used, so the map is set up here,
        // ahead of filling and wiring the other views.
        handleMapView(savedInstanceState);
        setDataToViews();
        handleClicks();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle events passed on by hand, and each override here and
        // below passes one on.
        map_create_event_map.onResume();
    }

    @Override
    public void onDestroy() {
        // The map is torn down before the fragment's own onDestroy runs.
        map_create_event_map.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        map_create_event_map.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        map_create_event_map.onPause();
        super.onPause();
    }

    @Override
    public boolean onSave() {
        ActivityCreateEventTabs.sSendFinishCreateEvent.postData.lat = mLat;
        ActivityCreateEventTabs.sSendFinishCreateEvent.postData.lon = mLon;
        // The address is the field's text, which can differ from the picked suggestion if it was
        // edited after the pick.
        ActivityCreateEventTabs.sSendFinishCreateEvent.postData.address = actv_location.getText().toString().trim();

        // eventDate joins the two fields with one space: date text D and time text T give "D T".
        // The format is whatever the pickers wrote into the fields.
        ActivityCreateEventTabs.sSendFinishCreateEvent.postData.eventDate = et_create_event_data_date.getText().toString().trim()
                + " " +
                et_create_event_data_time.getText().toString().trim();
        return true;
    }

    @Override
    public boolean isMandatoryFilled() {
        // Checks the date, then the time, then the location, and shows a toast only for the first
        // empty one, named by that field's hint. Returns true only when all three have text.
        boolean filled = false;
        if (et_create_event_data_date.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.required_field, et_create_event_data_date.getHint().toString()), Toast.LENGTH_SHORT).show();
        }
        else if (et_create_event_data_time.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.required_field, et_create_event_data_time.getHint().toString()), Toast.LENGTH_SHORT).show();
        }
        else if (actv_location.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.required_field, actv_location.getHint().toString()), Toast.LENGTH_SHORT).show();
        }
        else {
            filled = true;
        }
        return filled;
    }

    private void handleClicks() {
        et_create_event_data_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date picker writes its result back through onDateSelected. The time picker
                // below is given only the field and no listener.
                DialogFragment newFragment = new DatePickerFragment(et_create_event_data_date,
                        new DatePickerFragment.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(String dat) {
                                et_create_event_data_date.setText(dat);
                            }
                        });
                newFragment.show(getFragmentManager(), "datepicker");
            }
        });

        et_create_event_data_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new TimePickerFragment(et_create_event_data_time);
                newFragment.show(getFragmentManager(), "timePicker1");
            }
        });
    }

    private void getViewsIds(View v) {
        actv_location = (AutoCompleteTextView) v.findViewById(R.id.actv_location);
        map_create_event_map = (MapView) v.findViewById(R.id.map_create_event_map);
        et_create_event_data_time = (TextView) v.findViewById(R.id.et_create_event_data_time);
        et_create_event_data_date = (TextView) v.findViewById(R.id.et_create_event_data_date);
    }

    private void setDataToViews() {
        actv_location.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1));
        actv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Adapter items are LocationNameCoor. The item's place_id feeds the lookup task
                // started with execute, which reports back through onCoordinateFound.
                final PlacesAutoCompleteAdapter.LocationNameCoor location = (PlacesAutoCompleteAdapter.LocationNameCoor) adapterView.getItemAtPosition(position);
                actv_location.setText(location.name);

                new PlacesAutoCompleteAdapter.GetCoordinatesFromPlaceIDTask(new PlacesAutoCompleteAdapter.CoordinateListener() {

                    @Override
                    public void onCoordinateFound(String[] result) {
                        // result[0] is taken as latitude and result[1] as longitude. parseDouble
                        // throws if either one is not a number.
                        mLat = result[0];
                        mLon = result[1];
                        LatLng latLon = new LatLng(Double.parseDouble(result[0]), Double.parseDouble(result[1]));
                        // Centres the camera on the picked place at zoom level 15.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLon, 15);
                        // mGoogleMap is set only in onMapReady: before that the place is kept but
                        // not shown. The marker replaces the one of an earlier pick.
                        if (mGoogleMap == null) return;
                        mGoogleMap.animateCamera(cameraUpdate);
                        mGoogleMap.clear();
                        mGoogleMap.addMarker(new MarkerOptions().position(latLon).title(location.name));
                    }
                }).execute(location.place_id);

                // Hides the keyboard right after the lookup is started, without waiting for its
                // result.
                Utils.hideKeyboard(getActivity());
            }
        });
    }

    private void handleMapView(@Nullable Bundle savedInstanceState) {
        //initialize map view
        map_create_event_map.onCreate(savedInstanceState);

        //initialize google map asynchronously
        map_create_event_map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // MapsInitializer prepares the Maps classes, such as CameraUpdateFactory used in
                // onCoordinateFound.
                MapsInitializer.initialize(getActivity());
            }
        });
    }
}
