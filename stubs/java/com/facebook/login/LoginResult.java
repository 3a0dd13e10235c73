package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginResult.
 */
public class LoginResult {

    private final AccessToken mAccessToken;

    /**
     * Keeps the token only, without the granted and denied permissions the SDK's result carries.
     */
    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
