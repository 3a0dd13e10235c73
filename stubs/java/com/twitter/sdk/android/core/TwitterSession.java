package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterSession: the signed-in Twitter user.
 */
public class TwitterSession {

    private final String mUserName;

    public TwitterSession(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }
}
