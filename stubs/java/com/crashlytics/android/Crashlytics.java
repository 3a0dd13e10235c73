package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics: it reports nothing and keeps the user it is given.
 */
public class Crashlytics extends Kit {

    public static String sUserIdentifier;
    public static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
