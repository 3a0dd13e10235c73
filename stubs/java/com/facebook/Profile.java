package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile: the signed-in user of the stand-in log-in.
 */
public class Profile {

    private static Profile sCurrentProfile;

    private final String mId;
    private final String mFirstName;
    private final String mLastName;

    public Profile(String id, String firstName, String lastName) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Joins first and last name; the SDK returns a separately stored full name.
     */
    public String getName() {
        return mFirstName + " " + mLastName;
    }
}
