/*
 * Signs a user in with Facebook, then registers and logs them in against the app's own backend.
 * onCreate starts the Facebook login dialog, and its result returns through onActivityResult into
 * callbackManager. The success callback reads the current profile, stores the name and photo path
 * in NDUser, and asks the Graph API for email, gender and birthday. Once an email is known, a
 * registration POST is sent, and a login POST always follows whatever the registration status;
 * that login uses the Facebook access token as its password. The fields carry Facebook data across
 * these asynchronous callbacks, and a successful login replaces the NDUser profile with server
 * values and opens the home screen.
 */
package com.mivono.appyvent.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.network.receive.VerifyCustomFieldsReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomRequest;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.parse.ParseInstallation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWelcomeFacebookLogin extends AppCompatActivity {

    /**
     * Used both as the log tag and as the tag under which both backend requests are queued.
     */
    private static final String TAG = ActivityWelcomeFacebookLogin.class.getSimpleName();
    /**
     * Graph API parameter key that selects which profile fields the "me" request returns.
     */
    private static final String FIELDS = "fields";
    private CallbackManager callbackManager;
    private AccessToken mAccessToken;

    private ProfileTracker profileTracker;

    /**
     * The fb* fields are filled by handleFacebookProfile, fetchUserInfo and the login callback,
     * and are only read later by the two request builders.
     */
    private String fbPhoto;
    private String fbUserId;
    private String fbGender;
    private String fbBirthday;
    private String fbAccessToken;
    /**
     * Carries an optional guestId from the previous screen; when it is null, neither request
     * includes guestId.
     */
    private VerifyCustomFieldsReceived.WelcomeUserData mWelcomeUserData;

    /**
     * Set true just before registration is sent and checked in the Graph callback, so a second
     * profile delivery cannot start a second registration.
     */
    private boolean didGetAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        // Initializes the Facebook SDK before connectToFacebook creates the CallbackManager and
        // uses LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Login runs asynchronously, so reading the intent extra afterwards still sets
        // mWelcomeUserData before any callback uses it.
        connectToFacebook();

        mWelcomeUserData = (VerifyCustomFieldsReceived.WelcomeUserData)getIntent().getSerializableExtra("welcome_fields");
    }

    /**
     * Shows the success toast, then finishAffinity closes this activity and those below it in the
     * task, so Back from the home screen does not return to the welcome flow.
     */
    private void startHomeActivity() {
        Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(ActivityWelcomeFacebookLogin.this, ActivityHomeMain.class);
        finishAffinity();
        startActivity(intent);
    }

    private void connectToFacebook() {

        // This manager receives the login result forwarded from onActivityResult; without that
        // forwarding none of the callbacks below would fire.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // The progress dialog stays up across the Graph call and both backend
                        // requests, and is stopped in their result and error paths.
                        Utils.startProgressDialog(ActivityWelcomeFacebookLogin.this, getString(R.string.general_loading), true);
                        mAccessToken = loginResult.getAccessToken();
                        fbAccessToken = mAccessToken.getToken();
                        // The current profile can still be null right after login;
                        // handleFacebookProfile then does nothing and the tracker delivers the
                        // profile once it loads.
                        Profile profile = Profile.getCurrentProfile();

                        profileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                handleFacebookProfile(currentProfile);
                            }
                        };

                        // Both the tracker and the direct call below can reach
                        // handleFacebookProfile, so fetchUserInfo may run twice; didGetAccessToken
                        // stops the second run from registering again.
                        profileTracker.startTracking();
                        handleFacebookProfile(profile);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

        );
        // The email and birthday permissions requested here are what the later Graph request
        // relies on.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile",
                        "user_birthday",
                        "email",
                        "user_friends"));
    }

    /**
     * Copies the profile's names and picture URL into NDUser and the fields, then starts the Graph
     * request for email, gender and birthday; a null profile is skipped.
     */
    private void handleFacebookProfile(Profile profile) {
        if (profile != null) {

            String userId = profile.getId();
            // Builds the large profile picture URL from the user id; it becomes both the stored
            // image path and the registration photo value.
            String photoP = "http://graph.facebook.com/" + userId + "/picture?type=large";
            Log.e(TAG, "userId " + photoP);
            String fbName = profile.getName();
            String fbFirstName = profile.getFirstName();
            String fbLastName = profile.getLastName();

            if (fbName.length() <= 0) {
                fbName = "";
            }

            if (fbFirstName.length() <= 0) {
                fbFirstName = "";
            }

            if (fbLastName.length() <= 0) {
                fbLastName = "";
            }

            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setFirstName(fbFirstName);
            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setLastName(fbLastName);
            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setName(fbName);
            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setImagePath(photoP);

            fbPhoto = photoP;
            fbUserId = userId;
            fetchUserInfo();
        }
    }

    /**
     * Runs only once onSuccess has set mAccessToken; the Graph response then feeds the username
     * and the gender and birthday fields.
     */
    private void fetchUserInfo() {

        if (mAccessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    mAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject me, GraphResponse response) {
                            if (me != null && me.optString("email") == null) {
                                Utils.showAlertView(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.general_error_title), getResources().getString(R.string.fb_login_err));
                                didGetAccessToken = false;
                                finish();
                            } else {
                                if (me != null) {
                                    // A second Graph response arriving after registration has
                                    // started is ignored here.
                                    if (!didGetAccessToken) {
                                        String fbEmail = me.optString("email");
                                        // optString returns an empty string for a missing key, so
                                        // an ungranted gender or birthday is sent as "" rather
                                        // than null.
                                        fbGender = me.optString("gender");
                                        fbBirthday = me.optString("birthday");

                                        // The email becomes the NDUser username, which both
                                        // request builders use as the account identity.
                                        NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setUsername(fbEmail);
                                        makeJsonRegistrationReq();
                                    }
                                }
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Requests id, name, email, gender and birthday; gender and birthday only arrive if
            // the user granted them.
            parameters.putString(FIELDS, "id,name,email,gender, birthday");
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);
        }
    }

    /**
     * Sends the registration POST only when both the Facebook token and user id are known;
     * otherwise it returns without doing anything and the dialog stays up.
     */
    private void makeJsonRegistrationReq() {

        if (fbAccessToken != null && fbUserId != null) {
            didGetAccessToken = true;

            // Example: if the Graph response had no email, optString stored "" as the username, so
            // this branch logs out of Facebook, shows an error and closes the activity.
            if (NDUser.getInstance(this).getUsername() == null || NDUser.getInstance(this).getUsername().length() == 0) {
                Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                Utils.stopProgressDialog();
                LoginManager.getInstance().logOut();
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("email", NDUser.getInstance(this).getUsername());
                params.put("password", "YOUR_FB_REGISTRATION_PASSWORD");
                params.put("first_name", NDUser.getInstance(this).getFirstName());
                params.put("last_name", NDUser.getInstance(this).getLastName());
                params.put("type", "fb");
                params.put("photo", fbPhoto);
                params.put("access_token", fbAccessToken);
                params.put("fb_user_id", fbUserId);
                params.put("birthday", fbBirthday);
                params.put("gender", fbGender);
                // The Parse installation id is sent with the device type and app label.
                params.put("parse", ParseInstallation.getCurrentInstallation().getInstallationId());
                params.put("label", getResources().getString(R.string.label));
                params.put("device_type", "android");

                // guestId is added only when welcome data was passed in and it carries a non-null
                // guestId.
                if (mWelcomeUserData != null){
                    if (mWelcomeUserData.guestId != null) {
                        params.put("guestId", mWelcomeUserData.guestId);
                    }
                }

                CustomRequest jsObjRequest = new CustomRequest(
                        Request.Method.POST,
                        Const.getRegUrl(this),
                        params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response == null) {

                                        Utils.stopProgressDialog();

                                    } else {

                                        Log.d(TAG, response.toString());
                                        String jAnswer = response.getString("status");
                                        Log.e("jsonParse", "test: " + jAnswer);
                                        // The status is compared case-insensitively, so "OK" and
                                        // "ok" both count as success.
                                        if (jAnswer.equalsIgnoreCase("ok")) {

                                            // On success, "data" holds the new user id as a
                                            // string, which is stored before login runs.
                                            String juid = response.getString("data");

                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setUserId(juid);

                                            if (NDUser.getInstance(ActivityWelcomeFacebookLogin.this).getUsername() != null && NDUser.getInstance(ActivityWelcomeFacebookLogin.this).getUsername().length() > 0) {
                                                NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setAutoLogin(1);
                                            }

                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setGender(fbGender);
                                            // The "additional popup" flag and gender are set only
                                            // when registration reports success.
                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setShowAdditionalPopup(true);

                                            makeJsonLoginReq();

                                        } else {
                                            // A non-ok registration status still goes on to the
                                            // login request, which decides whether sign-in
                                            // succeeds.
                                            makeJsonLoginReq();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A missing "status" or "data" key lands here, closing the
                                    // activity with the error toast.
                                    Log.e(TAG, e.getMessage());
                                    Utils.stopProgressDialog();
                                    Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Utils.stopProgressDialog();
                                Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                );

                // The request is queued on the application-wide Volley queue under TAG.
                NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
            }
        }
    }

    /**
     * Logs in with the email as identity and the Facebook access token as password, then, on
     * success, replaces the NDUser profile with the server's values.
     */
    private void makeJsonLoginReq() {
        String parseID = ParseInstallation.getCurrentInstallation().getInstallationId();

        // The same empty-username check as in registration protects callers that reach this method
        // directly.
        if (NDUser.getInstance(this).getUsername() == null || NDUser.getInstance(this).getUsername().length() == 0) {

            Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
            LoginManager.getInstance().logOut();
            finish();

        } else {
            Map<String, String> params = new HashMap<>();
            params.put("identity", NDUser.getInstance(ActivityWelcomeFacebookLogin.this).getUsername());
            params.put("password", fbAccessToken);
            params.put("gender", fbGender);
            params.put("birthday", fbBirthday);
            params.put("parse", parseID);
            params.put("device_type", "android");
            params.put("label", getResources().getString(R.string.label));

            if (mWelcomeUserData != null){
                if (mWelcomeUserData.guestId != null) {
                    params.put("guestId", mWelcomeUserData.guestId);
                }
            }

            CustomRequest jsObjRequest = new CustomRequest(
                    Request.Method.POST,
                    Const.getLoginUrl(this),
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {

                                    Log.d(TAG, response.toString());
                                    if (response.getString("status").equalsIgnoreCase("ok")) {
                                        // The data object must contain first_name, last_name,
                                        // photo and id; if any is missing, a JSONException is
                                        // thrown and the catch block below runs.
                                        JSONObject data = response.getJSONObject("data");
                                        String jFirstName = data.getString("first_name");
                                        String jLastName = data.getString("last_name");
                                        String jimagePath = data.getString("photo");
                                        String juid = data.getString("id");
                                        // is_host is read with false passed as the fallback value.
                                        boolean isHost = Utils.checkBooleanExist(data, "is_host", false);
                                        NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setIsHost(isHost);

                                        if (NDUser.getInstance(ActivityWelcomeFacebookLogin.this).getUsername() != null && NDUser.getInstance(ActivityWelcomeFacebookLogin.this).getUsername().length() > 0) {
                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setAutoLogin(1);
                                        }

                                        // A returned id of "0" counts as a failed login even when
                                        // the status is ok.
                                        if ("0".equals(juid)) {
                                            Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                                            finish();

                                        } else {
                                            // The display name is rebuilt from the server values,
                                            // for example first_name "Sam" and last_name "Lee"
                                            // give "Sam Lee", replacing the Facebook name stored
                                            // earlier.
                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setName(jFirstName + " " + jLastName);
                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setFirstName(jFirstName);
                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setLastName(jLastName);
                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setImagePath(jimagePath);
                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setUserId(juid);

                                            NDUser.getInstance(ActivityWelcomeFacebookLogin.this).setUsername(NDUser.getInstance(ActivityWelcomeFacebookLogin.this).getUsername());
                                            // The home screen is started before the progress
                                            // dialog is dismissed.
                                            startHomeActivity();
                                            Utils.stopProgressDialog();
                                        }
                                    }
                                    else{
                                        Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                                        Utils.stopProgressDialog();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    // Both a missing status key and an incomplete data object land
                                    // here.
                                    Log.e(TAG, e.getMessage());
                                    Utils.stopProgressDialog();
                                    Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.stopProgressDialog();
                            Toast.makeText(ActivityWelcomeFacebookLogin.this, getResources().getString(R.string.fb_login_err), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
            );

            NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the profile tracker so it no longer calls handleFacebookProfile after the activity
        // is gone.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // Forwards the login result to the Facebook SDK, which then invokes onSuccess,
            // onCancel or onError registered in connectToFacebook.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }


}
