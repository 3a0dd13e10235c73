/*
 * Fills an auto-complete drop-down with place suggestions fetched over HTTP from the base URL in a
 * string resource, and resolves a chosen suggestion's place id to coordinates. The filter calls
 * autocomplete on its worker thread, which queries "autocomplete", parses the "predictions" array
 * into LocationNameCoor items and returns them; publishResults then swaps them into the adapter on
 * the UI thread. GetCoordinatesFromPlaceIDTask queries "details" in the background and hands the
 * lat/lng pair to a CoordinateListener. Both requests go through httpGet, which reads the whole
 * response body as UTF-8.
 */
package com.mivono.appyvent.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Address suggestions from the place service (R.string.places_api_url): typing looks up
 * "autocomplete", and a picked place's coordinates come from "details".
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlacesAutoCompleteAdapter.LocationNameCoor> {

    private static final String TAG = "PlacesAutoComplete";

    public interface CoordinateListener {
        void onCoordinateFound(String[] coordinates);
    }

    /** A suggestion; the text field shows its name. */
    public static class LocationNameCoor {
        /**
         * Taken from a prediction's "description"; toString returns it, so it is the text put in
         * the field when the suggestion is picked.
         */
        public String name;
        /**
         * The id to pass to GetCoordinatesFromPlaceIDTask to get this place's coordinates.
         */
        public String place_id;

        @Override
        public String toString() {
            return name;
        }
    }

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // runs on the filter's worker thread
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the field is cleared, leaves values null and count 0,
                // so publishResults empties the list and invalidates it.
                if (constraint != null) {
                    ArrayList<LocationNameCoor> places = autocomplete(constraint.toString());
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Auto-notify is off so that clear and addAll do not each fire a change; a single
                // notification follows below.
                setNotifyOnChange(false);
                clear();
                if (results.values != null) {
                    addAll((ArrayList<LocationNameCoor>) results.values);
                }
                // A non-empty result reports a data change; an empty one marks the data invalid
                // instead.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private ArrayList<LocationNameCoor> autocomplete(String input) {
        ArrayList<LocationNameCoor> places = new ArrayList<>();
        try {
            // The typed text is URL-encoded before it is appended, e.g. "main st" becomes
            // "main+st".
            String url = getContext().getString(R.string.places_api_url) + "autocomplete?input=" + URLEncoder.encode(input, "UTF-8");
            JSONArray predictions = new JSONObject(httpGet(url)).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                LocationNameCoor place = new LocationNameCoor();
                place.name = predictions.getJSONObject(i).getString("description");
                place.place_id = predictions.getJSONObject(i).getString("place_id");
                places.add(place);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "autocomplete failed", e);
        }
        return places;
    }

    /**
     * Looks up the latitude and longitude of a place id; the listener gets {lat, lon} on the UI
     * thread, and is not called when the lookup fails.
     */
    public static class GetCoordinatesFromPlaceIDTask extends AsyncTask<String, Void, String[]> {

        private final CoordinateListener mListener;

        public GetCoordinatesFromPlaceIDTask(CoordinateListener listener) {
            mListener = listener;
        }

        @Override
        protected String[] doInBackground(String... placeIds) {
            try {
                // Only the first place id given to execute is read.
                String url = NDapplication.getInstance().getString(R.string.places_api_url) + "details?placeid=" + URLEncoder.encode(placeIds[0], "UTF-8");
                JSONObject location = new JSONObject(httpGet(url)).getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                // Latitude first, as strings, e.g. lat 52.5 and lng 13.4 give {"52.5", "13.4"}.
                return new String[]{String.valueOf(location.getDouble("lat")), String.valueOf(location.getDouble("lng"))};
            } catch (IOException | JSONException e) {
                Log.e(TAG, "place details failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] coordinates) {
            // null means the lookup failed, so the listener is not called at all.
            if (coordinates != null) {
                mListener.onCoordinateFound(coordinates);
            }
        }
    }

    /**
     * Reads the whole body into memory in 4 KB chunks and decodes it as UTF-8. An error status
     * makes getInputStream throw IOException, which both callers catch. The finally block
     * disconnects even when reading fails.
     */
    private static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
