/*
 * Runs the email sign-in screen, which reads two optional Intent extras: "welcome" holds screen
 * settings and "welcome_fields" holds data about a returning user. From these it shows or hides
 * the Facebook row, loads a remote background and pre-fills the form. As the user types, it
 * validates the email and password and animates the login button's background between its two
 * states. A valid submit POSTs the credentials to the login URL, saves the returned profile into
 * the NDUser singleton and clears the task before opening the home screen. onCreate must find the
 * views first, then apply the extras, and only then attach listeners, because the layout listener
 * reads showBottomBar and the text watchers would otherwise fire on the pre-filled email.
 */
package com.mivono.appyvent.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.network.receive.VerifyCustomFieldsReceived;
import com.mivono.appyvent.Objects.network.receive.WelcomeInitReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.utils.ActivityWebView;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomRequest;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.parse.ParseInstallation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWelcomeLogIn extends AppCompatActivity {
    private static final String TAG = ActivityWelcomeLogIn.class.getSimpleName();
    private ImageButton ib_welcome_back;
    private Button bt_welcome_login_facebook;
    private Button bt_welcome_login_signup;
    private Button bt_welcome_login_login;

    private RelativeLayout rl_welcome_login_facebook;
    private RelativeLayout rl_welcome_bg;
    private RelativeLayout rl_welcome_bottom;

    private WelcomeInitReceived mWelcomeInitReceived;
    private VerifyCustomFieldsReceived.WelcomeUserData mWelcomeUserData;


    /**
     * Tracks whether the login button's TransitionDrawable has been run forward, so checkFields
     * starts or reverses the transition only when validity actually changes; a repeated call in
     * the same state leaves the animation alone. Starts false, matching the drawable's initial
     * layer.
     */
    boolean buttonStateFilled;
    private EditText et_welcome_login_email;
    private EditText et_welcome_login_password;


    /**
     * Kept as a field because Picasso holds targets weakly; a target held only in a local could be
     * garbage-collected before the background bitmap arrives, and the callback would never run.
     */
    private Target target;
    private TextView tv_welcome_login_welcome_back;
    /**
     * Set only in handleWelcomeUserData: true when no "welcome_fields" extra was passed. The
     * global-layout listener combines it with the keyboard check to decide whether the bottom bar
     * may appear.
     */
    private boolean showBottomBar;
    private TextView bt_welcome_login_forgot_pass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_log_in);
        getViewsIds();
        setDataToViews();
        handleClicks();
    }

    /**
     * Wires every listener on the screen; it runs after setDataToViews, so the email text set
     * there does not trigger the text watcher or checkFields.
     */
    private void handleClicks() {
        bt_welcome_login_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both received extras on to sign-up, so that screen gets the same settings
                // and returning-user data, then finishes so Back does not return to this form.
                Intent intent = new Intent(ActivityWelcomeLogIn.this, ActivityWelcomeSignUp.class);
                intent.putExtra("welcome", mWelcomeInitReceived);
                intent.putExtra("welcome_fields", mWelcomeUserData);
                startActivity(intent);
                finish();
            }
        });
        bt_welcome_login_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates with errors shown on the fields; the request is sent only when both
                // the email and password pass.
                if (checkFields(true))
                    serverLogIn();
            }
        });
        bt_welcome_login_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike sign-up, this does not finish, so this screen stays on the back stack
                // beneath the Facebook flow.
                startActivity(new Intent(ActivityWelcomeLogIn.this, ActivityWelcomeFacebookLogin.class));
            }
        });
        // One watcher is shared by both fields and runs a silent check after each edit, so only
        // the button state changes while typing; error messages appear on focus loss or submit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFields(false);
            }
        };
        et_welcome_login_email.addTextChangedListener(textWatcher);
        et_welcome_login_password.addTextChangedListener(textWatcher);

        et_welcome_login_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the same email rule as checkFields, but only when the field loses focus,
                // so the error does not appear while the user is still typing.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(et_welcome_login_email.getText().toString()) || !Utils.isValidEmail(et_welcome_login_email.getText().toString().trim()))
                        et_welcome_login_email.setError(getString(R.string.login_username_err));
                }
            }
        });
        et_welcome_login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String passwordString = et_welcome_login_password.getText().toString();
                    // The accepted length is 6 to 35 characters inclusive: 5 characters fails, 6
                    // and 35 pass, 36 fails. The text is checked as typed, without trimming.
                    if (TextUtils.isEmpty(passwordString)
                            || passwordString.length() < 6 || passwordString.length() > 35)
                        et_welcome_login_password.setError(getString(R.string.login_password_min_err));
                }
            }
        });

        ib_welcome_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // This listener runs on every layout pass of the root view, including when the soft
        // keyboard opens or closes, so the bar's visibility is recomputed each time.
        final View activityRootView = findViewById(R.id.rl_welcome_bg);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = activityRootView.getRootView().getHeight();
                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;
                        Log.d(TAG, "keypadHeight = " + keypadHeight);

                        // The threshold is 15% of the root height. With a 2000 px root and
                        // r.bottom at 1200, keypadHeight is 800, which exceeds 300, so the bar
                        // hides. A 100 px navigation bar stays under the threshold, so the bar
                        // shows if showBottomBar allows it.
                        if (showBottomBar && !(keypadHeight > screenHeight * 0.15)) {
                            rl_welcome_bottom.setVisibility(View.VISIBLE);
                        } else {
                            rl_welcome_bottom.setVisibility(View.GONE);
                        }
                    }
                });

        bt_welcome_login_forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityWelcomeLogIn.this, ActivityWebView.class);
                // The reset page address is the forget_password_url string resource with the label
                // resource appended directly, with no separator added.
                intent.putExtra("web_url", getString(R.string.forget_password_url) + getString(R.string.label));
                intent.putExtra("web_title", getString(R.string.login_forgot_password_title));
                startActivity(intent);
            }
        });
    }

    private void setDataToViews() {
        int color = getResources().getColor(R.color.welcome_text);
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads the result to six hex digits;
        // for example 0xFF336699 becomes "#336699", which is inserted into the HTML sign-up text
        // as a colour.
        String signUpHtml = getString(R.string.welcome_already_have_an_account_sign_up, String.format("#%06X", (0xFFFFFF & color)));
        bt_welcome_login_signup.setText(Html.fromHtml(signUpHtml));

        // Both handlers read Intent extras and depend on the views found in getViewsIds.
        handleWelcomeInitData();
        handleWelcomeUserData();
    }

    private void getViewsIds() {
        ib_welcome_back = (ImageButton) findViewById(R.id.ib_welcome_back);
        bt_welcome_login_facebook = (Button) findViewById(R.id.bt_welcome_login_facebook);
        et_welcome_login_email = (EditText) findViewById(R.id.et_welcome_login_email);
        et_welcome_login_password = (EditText) findViewById(R.id.et_welcome_login_password);

        bt_welcome_login_login = (Button) findViewById(R.id.bt_welcome_login_login);
        bt_welcome_login_signup = (Button) findViewById(R.id.bt_welcome_login_signup);

        rl_welcome_login_facebook = (RelativeLayout) findViewById(R.id.rl_welcome_login_facebook);
        rl_welcome_bg = (RelativeLayout) findViewById(R.id.rl_welcome_bg);
        rl_welcome_bottom = (RelativeLayout) findViewById(R.id.rl_welcome_bottom);

        tv_welcome_login_welcome_back = (TextView) findViewById(R.id.tv_welcome_login_welcome_back);
        bt_welcome_login_forgot_pass = (TextView) findViewById(R.id.bt_welcome_login_forgot_pass);
    }

    private void handleWelcomeInitData() {
        // When the extra, its data or its settings are missing, the Facebook row keeps its layout
        // default visibility and no background is requested.
        mWelcomeInitReceived = (WelcomeInitReceived) getIntent().getSerializableExtra("welcome");
        if (mWelcomeInitReceived != null && mWelcomeInitReceived.data != null && mWelcomeInitReceived.data.settings != null) {
            if (mWelcomeInitReceived.data.settings.hasFacebook) {
                rl_welcome_login_facebook.setVisibility(View.VISIBLE);
            } else {
                rl_welcome_login_facebook.setVisibility(View.GONE);
            }

            // On success the bitmap replaces the root layout's background. On failure the code
            // only stops any progress dialog, so the layout's own background remains.
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    rl_welcome_bg.setBackground(new BitmapDrawable(bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Utils.stopProgressDialog();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The load is skipped for a null or empty URL, leaving the layout background in place.
            if (!TextUtils.isEmpty(mWelcomeInitReceived.data.settings.loginBackground)) {
                Picasso.with(this).load(mWelcomeInitReceived.data.settings.loginBackground).into(target);
            }
        }
    }

    private void handleWelcomeUserData() {
        mWelcomeUserData = (VerifyCustomFieldsReceived.WelcomeUserData) getIntent().getSerializableExtra("welcome_fields");

        // With no "welcome_fields" extra, the screen is a plain login with the bottom bar. With
        // the extra, it becomes a returning-user view: the bar is hidden for good, the email is
        // pre-filled and a greeting shows the first name.
        if (mWelcomeUserData == null) {
            rl_welcome_bottom.setVisibility(View.VISIBLE);
            showBottomBar = true;
        } else {
            rl_welcome_bottom.setVisibility(View.GONE);
            showBottomBar = false;
            et_welcome_login_email.setText(mWelcomeUserData.email);
            // firstName is concatenated into markup and parsed by Html.fromHtml, so any tags in it
            // are rendered rather than shown as text.
            tv_welcome_login_welcome_back.setText(Html.fromHtml(getString(R.string.welcome_back) + " <b>" + mWelcomeUserData.firstName + "</b>"));
        }
    }

    /**
     * finishAffinity clears this activity and the ones beneath it in the task before home starts,
     * so Back from home does not lead to the welcome screens.
     */
    private void startHomeActivity() {
        Toast.makeText(ActivityWelcomeLogIn.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(ActivityWelcomeLogIn.this, ActivityHomeMain.class);
        finishAffinity();
        startActivity(intent);
    }

    /**
     * Lets the anonymous listeners pass this activity where "this" would refer to the listener.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Counts failing fields, which can be zero, one or two, and returns true only when the count
     * is zero. Errors are set on the fields only when showError is true, but the button transition
     * is updated on every call.
     */
    private boolean checkFields(boolean showError) {
        int errorCounter = 0;
        String emailString = et_welcome_login_email.getText().toString();
        if (TextUtils.isEmpty(emailString) || !Utils.isValidEmail(emailString.trim())) {
            if (showError)
                et_welcome_login_email.setError(getString(R.string.login_username_err));
            errorCounter++;
        }

        String passwordString = et_welcome_login_password.getText().toString();
        if (TextUtils.isEmpty(passwordString)
                || passwordString.length() < 6 || passwordString.length() > 35) {
            if (showError)
                et_welcome_login_password.setError(getString(R.string.login_password_min_err));
            errorCounter++;
        }
        // The login button's background must be a TransitionDrawable in the layout; any other
        // drawable makes this cast throw.
        TransitionDrawable transition = (TransitionDrawable) bt_welcome_login_login.getBackground();
        if (errorCounter == 0) {
            if (!buttonStateFilled) {
                // Both directions animate over 500 ms.
                transition.startTransition(500);
                buttonStateFilled = true;
            }
        } else {
            if (buttonStateFilled) {
                transition.reverseTransition(500);
                buttonStateFilled = false;
            }
        }
        return errorCounter == 0;
    }

    private void serverLogIn() {
        Utils.hideKeyboard(ActivityWelcomeLogIn.this);
        Utils.startProgressDialog(this, getString(R.string.general_loading), true);
        CustomRequest jsObjRequest;
        Map<String, String> params = new HashMap<>();
        // Identity and password are trimmed here, while the values saved to NDUser on success are
        // taken from the fields as typed.
        params.put("identity", et_welcome_login_email.getText().toString().trim());
        params.put("password", et_welcome_login_password.getText().toString().trim());
        params.put("device_type", "android");
        params.put("label", getResources().getString(R.string.label));
        // The Parse installation id is sent so the server can link this login to the device's push
        // installation.
        String parseID = ParseInstallation.getCurrentInstallation()
                .getInstallationId();
        params.put("parse", parseID);

        // guestId is sent only for returning-user data that carries one; otherwise the key is left
        // out of the request.
        if (mWelcomeUserData != null && mWelcomeUserData.guestId != null)
            params.put("guestId", mWelcomeUserData.guestId);

        // The params map goes out as the POST body of the CustomRequest; Volley delivers either
        // the response or the error callback on the main thread.
        jsObjRequest = new CustomRequest(Request.Method.POST,
                Const.getLoginUrl(this),
                params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress dialog started before the request is dismissed first in
                        // both callbacks. A null response then does nothing further.
                        Utils.stopProgressDialog();
                        if (response != null) {
                            try {
                                Log.d(TAG, response.toString());
                                // Success requires status "ok", compared case-insensitively. A
                                // missing first_name, last_name, photo or id throws a
                                // JSONException, which is only logged: no alert appears and the
                                // user stays on the form.
                                if (response.getString("status").equalsIgnoreCase("ok")) {
                                    JSONObject data = response.getJSONObject("data");
                                    String jFirstName = data.getString("first_name");
                                    String jLastName = data.getString("last_name");
                                    String jimagePath = data.getString("photo");
                                    String juid = data.getString("id");
                                    // gender and is_host are optional and default to "" and false
                                    // when absent.
                                    String gender = Utils.checkObjectExist(data, "gender", "");
                                    boolean isHost = Utils.checkBooleanExist(data, "is_host", false);
                                    // save user params.
                                    Context context = getApplicationContext();
                                    // Every value goes through the NDUser singleton obtained from
                                    // the application context, and the profile is written before
                                    // the home activity starts.
                                    NDUser.getInstance(context).setAutoLogin(1);
                                    NDUser.getInstance(context).setName(jFirstName + " " + jLastName);
                                    NDUser.getInstance(context).setFirstName(jFirstName);
                                    NDUser.getInstance(context).setLastName(jLastName);
                                    NDUser.getInstance(context).setImagePath(jimagePath);
                                    NDUser.getInstance(context).setUserId(juid);
                                    NDUser.getInstance(context).setUsername(et_welcome_login_email.getText().toString());
                                    NDUser.getInstance(context).setPassword(et_welcome_login_password.getText().toString());
                                    NDUser.getInstance(context).setGender(gender);
                                    NDUser.getInstance(context).setIsHost(isHost);

                                    startHomeActivity();
                                } else {
                                    // The failure path expects a "code" key, which is mapped to a
                                    // readable message through Utils.getErrorCodeByName.
                                    String code = response.getString("code");
                                    Utils.showAlertView(ActivityWelcomeLogIn.this,
                                            getResources().getString(R.string.general_error_title),
                                            Utils.getErrorCodeByName(getActivity(), code));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures all show the same generic error message, whatever
                // their cause.
                Utils.stopProgressDialog();
                Utils.showAlertView(ActivityWelcomeLogIn.this,
                        getResources().getString(R.string.general_error_title),
                        getString(R.string.general_error_default));
            }
        });
        // The request is tagged with TAG, which allows requests from this screen to be cancelled
        // as a group through the queue's tag-based cancel.
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }
}
