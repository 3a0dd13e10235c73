package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token of a stand-in log-in, carrying the
 * signed-in user's fields for the Graph "me" request.
 */
public class AccessToken {

    private final String mToken;
    final JSONObject mUser;

    public AccessToken(String token, JSONObject user) {
        mToken = token;
        mUser = user;
    }

    public String getToken() {
        return mToken;
    }
}
