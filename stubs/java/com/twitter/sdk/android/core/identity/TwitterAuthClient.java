package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterAuthClient. No Twitter service is reached: authorize answers
 * on the main thread with the user chosen through setUserName (by the start or a test), or with a
 * failure (a cancelled authorization) when none is chosen.
 */
public class TwitterAuthClient {

    private static String sUserName;

    /**
     * Chooses the Twitter user of the next authorizations; null makes them fail.
     */
    public static void setUserName(String userName) {
        sUserName = userName;
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final String userName = sUserName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userName == null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    callback.success(new Result<>(new TwitterSession(userName)));
                }
            }
        });
    }

    /**
     * The stand-in answers in authorize, so activity results have nothing to carry.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
