package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. No Facebook service is reached: a log-in answers
 * the registered callback on the main thread with the user chosen through setUser (by the start
 * or a test), or with a cancel when none is chosen. The token is "fb-token-" + the user's id.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    private static JSONObject sUser;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * Chooses the Facebook user of the next log-ins; a null id makes them cancel.
     */
    public static void setUser(String id, String firstName, String lastName, String email,
                               String gender, String birthday) {
        if (id == null) {
            sUser = null;
            return;
        }
        try {
            sUser = new JSONObject()
                    .put("id", id)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("name", firstName + " " + lastName)
                    .put("email", email)
                    .put("gender", gender)
                    .put("birthday", birthday);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answerLogIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        answerLogIn();
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    private void answerLogIn() {
        final FacebookCallback<LoginResult> callback = mCallback;
        final JSONObject user = sUser;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.onCancel();
                } else {
                    String id = user.optString("id");
                    Profile.setCurrentProfile(new Profile(id, user.optString("first_name"), user.optString("last_name")));
                    callback.onSuccess(new LoginResult(new AccessToken("fb-token-" + id, user)));
                }
            }
        });
    }
}
