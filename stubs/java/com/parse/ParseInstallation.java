package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Parse SDK's ParseInstallation. The served com.parse:parse-android:1.17.3 can't
 * serve here: every save goes to a Parse server (none runs here; saves fail after retrying in
 * background threads), Parse.initialize keeps the first Application in static state for the whole
 * JVM (the host makes a new Application per test), and its support 27.1.1 dependencies are not on
 * Maven Central. This installation lives on the device only: its installation id is made once, and
 * its keys and channels (put, addUnique, saveInBackground) are kept in the app's preferences.
 */
public class ParseInstallation {

    private static final String PREFS = "parse_installation";
    private static final String KEY_DATA = "data";
    private static final String KEY_INSTALLATION_ID = "installationId";

    private static ParseInstallation sCurrentInstallation;

    private final SharedPreferences mPrefs;
    private final JSONObject mData;

    private ParseInstallation(SharedPreferences prefs, JSONObject data) {
        mPrefs = prefs;
        mData = data;
    }

    static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONObject data = new JSONObject(prefs.getString(KEY_DATA, "{}"));
            sCurrentInstallation = new ParseInstallation(prefs, data);
            if (!data.has(KEY_INSTALLATION_ID)) {
                data.put(KEY_INSTALLATION_ID, UUID.randomUUID().toString());
                sCurrentInstallation.saveInBackground();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ParseInstallation getCurrentInstallation() {
        return sCurrentInstallation;
    }

    public String getInstallationId() {
        return mData.optString(KEY_INSTALLATION_ID);
    }

    public Object get(String key) {
        return mData.opt(key);
    }

    public void put(String key, Object value) {
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Adds the value to the list under key (e.g. "channels") unless it is there already.
     */
    public void addUnique(String key, Object value) {
        JSONArray list = mData.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            put(key, list);
        }
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.opt(i))) {
                return;
            }
        }
        list.put(value);
    }

    public void saveInBackground() {
        mPrefs.edit().putString(KEY_DATA, mData.toString()).apply();
    }
}
