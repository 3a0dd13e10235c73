/*
 * Keeps the signed-in user's profile and app settings as key-value pairs in one private
 * SharedPreferences file named by BASE. getInstance hands out a single shared object but rebinds
 * the static preferences handle from the given context on each call. It must run at least once
 * before any setter or getter touches that handle. Each setter writes one key and commits it
 * synchronously, and each getter reads that key back with a fixed fallback for a key never
 * written, such as "Guest" for the name or 0 for the notification counter.
 */
package com.mivono.appyvent.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class NDUser {

	/**
	 * Name of the preferences file that holds every key below; opened with MODE_PRIVATE, so it is
	 * visible only to this app.
	 */
	private static final String BASE = "com.mivono.appyvent.prefs";
	private static SharedPreferences mSharedPreferences;
	/**
	 * Created on the first getInstance call and reused afterwards; the object holds no state of
	 * its own, since every read and write goes through mSharedPreferences.
	 */
	private static NDUser sInstance = null;

	public static NDUser getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NDUser();
		}
		// Runs on every call, not only the first, so the handle follows the latest context passed;
		// within the app the same name always resolves to the same file.
		mSharedPreferences = context.getSharedPreferences(BASE, Context.MODE_PRIVATE);
		return sInstance;
	}

	public void setSubLabelKey(String val) {
		// commit() writes to storage before returning, so a getter called right after sees the new
		// value.
		mSharedPreferences.edit().putString("subLabelKey", val).commit();
	}

	/**
	 * Stored as an int rather than a boolean; getAutoLogin falls back to 0 when the key was never
	 * written.
	 */
	public void setAutoLogin(int val) {
		mSharedPreferences.edit().putInt("isAutoLogin", val).commit();
	}

	/**
	 * NotificationReceiver writes this each time it posts a background notification, one above the
	 * value it read.
	 */
	public void setNotificationCounter(int val) {
		mSharedPreferences.edit().putInt("notificationCounter", val).commit();
	}


	public void setHasIntercom(boolean val) {
		mSharedPreferences.edit().putBoolean("hasIntercom", val).commit();
	}

	public void setIsHost(boolean val) {
		mSharedPreferences.edit().putBoolean("isHost", val).commit();
	}

	public void setIsInEvent(String val) {
		mSharedPreferences.edit().putString("isInEvent", val).commit();
	}

	public void setAppLaunch(String val) {
		mSharedPreferences.edit().putString("appLaunch", val).commit();
	}

	public void setAppType(String val) {
		mSharedPreferences.edit().putString("appType", val).commit();
	}

	public void setAppColor(String val) {
		mSharedPreferences.edit().putString("appColor", val).commit();
	}

	public void setPushId(String val) {
		mSharedPreferences.edit().putString("pushID", val).commit();
	}

	public void setUserId(String val) {
		mSharedPreferences.edit().putString("userId", val).commit();
	}

	public void setImagePath(String val) {
		mSharedPreferences.edit().putString("imageUrl", val).commit();
	}

	public void setCountry(String val) {
		mSharedPreferences.edit().putString("country", val).commit();
	}

	public void setPassword(String val) {
		// The password is not kept on the device, so getPassword reads "": no job needs it back
		// (staying logged in rests on the user id and the auto-login flag). Any copy stored
		// earlier is removed.
		mSharedPreferences.edit().remove("password").commit();
	}

	public void setUsername(String val) {
		mSharedPreferences.edit().putString("username", val).commit();
	}

	public void setName(String val) {
		mSharedPreferences.edit().putString("fullName", val).commit();
	}

    public void setFirstName(String val) {
        mSharedPreferences.edit().putString("firstName", val).commit();
    }

    public void setLastName(String val) {
        mSharedPreferences.edit().putString("lastName", val).commit();
    }

	public void setGender(String val) {
		mSharedPreferences.edit().putString("gender", val).commit();
	}

    public void setLanguage(String val) {
        mSharedPreferences.edit().putString("language", val).commit();
    }

    public void setShowAdditionalPopup(boolean val) {
        mSharedPreferences.edit().putBoolean("showAdditionalPopup", val).commit();
    }

    /**
     * Getters
     */

	public int getAutoLogin() {
		return mSharedPreferences.getInt("isAutoLogin", 0);
	}

	public int getNotificationCounter() {
		return mSharedPreferences.getInt("notificationCounter", 0);
	}

	public boolean getIsHost() {
		return mSharedPreferences.getBoolean("isHost", false);
	}

    public boolean getShowAdditionalPopup() {
        return mSharedPreferences.getBoolean("showAdditionalPopup", false);
    }

	public boolean getHasIntercom() {
		return mSharedPreferences.getBoolean("hasIntercom", false);
	}

	public String getInEvent() {
		// Falls back to the string "0", not null or empty, when no event was stored.
		return mSharedPreferences.getString("isInEvent", "0");
	}

	public String getAppColorString() {
		// NotificationReceiver passes this value to Color.parseColor for every push, so the
		// fallback has to stay a colour string it accepts; "#000000" gives black when no colour
		// was saved.
		return mSharedPreferences.getString("appColor", "#000000");
	}

	public String getPushId() {
		// The text "No_pushId" stands for a push id never stored; the image path and country
		// getters use the same "No_" pattern.
		return mSharedPreferences.getString("pushID", "No_pushId");
	}

	public String getSubLabelKey() {
		return mSharedPreferences.getString("subLabelKey", "");
	}

	public String getUserId() {
		return mSharedPreferences.getString("userId", "");
	}

	public String getImagePath() {
		return mSharedPreferences.getString("imageUrl", "No_imageUrl");
	}

	public String getCountry() {
		return mSharedPreferences.getString("country", "No_country");
	}

	public String getPassword() {
		return mSharedPreferences.getString("password", "");
	}

	public String getUsername() {
		return mSharedPreferences.getString("username", "");
	}

	public String getName() {
		// Falls back to "Guest" when no full name was stored.
		return mSharedPreferences.getString("fullName", "Guest");
	}

	public String getAppType() {
		// An unset app type and an unset app launch both read as "multi".
		return mSharedPreferences.getString("appType", "multi");
	}

    public String getAppLaunch() {
        return mSharedPreferences.getString("appLaunch", "multi");
    }

    public String getFirstName() {
        // A missing key reads as the marker "emp", which becomes an empty string; a stored value
        // of exactly "emp" is also returned as "".
        String firstName = mSharedPreferences.getString("firstName", "emp");
        if(firstName.equals("emp")) {
            firstName = "";
        }
        return firstName;
    }

    public String getLastName() {
        // Same mapping as getFirstName: both an unset key and a literal "emp" give "".
        String lastName = mSharedPreferences.getString("lastName", "emp");
        if(lastName.equals("emp")) {
            lastName = "";
        }
        return lastName;
    }

	public String getGender() {
		return mSharedPreferences.getString("gender", "?");
	}

    public String getLanguage() {
        return mSharedPreferences.getString("language", "");
    }

}
