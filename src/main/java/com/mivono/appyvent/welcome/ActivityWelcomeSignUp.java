/*
 * Runs the sign-up screen: the user picks a stock male or female avatar or their own photo, fills
 * in name, email and password, and posts them as a registration request. onCreate binds the views,
 * fills them from the intent extras and then wires the listeners; that order matters because the
 * listeners and the prefill code use the bound fields. checkFields drives both the live validation
 * and the create button's fill animation. serverSignUp sends the form through the shared Volley
 * queue and, on success, stores the account in NDUser. When the user picked their own photo,
 * UploadFileToServer posts it afterwards on a background thread, and each of its outcomes then
 * opens the home screen through startHomeActivity.
 */
package com.mivono.appyvent.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.network.receive.VerifyCustomFieldsReceived;
import com.mivono.appyvent.Objects.network.receive.WelcomeInitReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.utils.ActivityImageGalleryCamera;
import com.mivono.appyvent.utils.AndroidMultiPartEntity;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomRequest;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.parse.ParseInstallation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the extras "welcome" and "welcome_fields" and passes them on unchanged when the user
 * switches to the login or social login screens.
 */
@SuppressWarnings("ConstantConditions")
public class ActivityWelcomeSignUp extends AppCompatActivity {

    /**
     * Used both as the log tag and as the tag under which the sign-up request is queued.
     */
    private static final String TAG = ActivityWelcomeSignUp.class.getSimpleName();
    /**
     * Request code for ActivityImageGalleryCamera; onActivityResult acts only on this code.
     */
    private static final int INTENT_GET_IMAGE = 111;

    private Spinner sp_welcome_signup_gender;
    private ImageButton ib_welcome_back;
    private Button bt_welcome_signup_facebook, bt_welcome_signup_create_account, bt_welcome_signup_login;
    private CircularImageView civ_welcome_signup_female, civ_welcome_signup_male, civ_welcome_signup_pick_image;

    /**
     * rl_welcome_bottom is the bottom bar that handleWelcomeUserData and the keyboard layout
     * listener show or hide.
     */
    private RelativeLayout rl_welcome_signup_after_pick_image, rl_welcome_bg, rl_welcome_bottom, rl_welcome_signup_facebook;

    private ScrollView sv_welcome_signup;
    /**
     * Prefill data handed in as "welcome_fields". It is null when the screen opens without it, and
     * that decides whether the bottom bar is allowed. When it has a guestId, the sign-up request
     * sends it.
     */
    private VerifyCustomFieldsReceived.WelcomeUserData mWelcomeUserData;
    private EditText et_welcome_signup_first_name, et_welcome_signup_last_name, et_welcome_signup_email, et_welcome_signup_password;

    /**
     * Stock avatar choices. setDataToViews picks one URL from each array at random each time the
     * screen is created, and the picked URL becomes the stored profile image if the user signs up
     * with that avatar.
     */
    String maleUrlImages[] = {"https://cdn.example/static_files/profile_photos/male_1-min.png",
            "https://cdn.example/static_files/profile_photos/male_2-min.png",
            "https://cdn.example/static_files/profile_photos/male_3-min.png",
            "https://cdn.example/static_files/profile_photos/male_4-min.png",
            "https://cdn.example/static_files/profile_photos/male_5-min.png",
            "https://cdn.example/static_files/profile_photos/male_6-min.png"};
    String femaleUrlImages[] = {"https://cdn.example/static_files/profile_photos/female_1-min.png",
            "https://cdn.example/static_files/profile_photos/female_2-min.png",
            "https://cdn.example/static_files/profile_photos/female_3-min.png",
            "https://cdn.example/static_files/profile_photos/female_4-min.png",
            "https://cdn.example/static_files/profile_photos/female_5-min.png",
            "https://cdn.example/static_files/profile_photos/female_6-min.png"};

    private WelcomeInitReceived mWelcomeInitReceived;
    /**
     * File system path of the user's own photo, set in onActivityResult. Sign-up uploads it only
     * when it is non-null and selectionImage is true.
     */
    private String pathToImage;
    /**
     * The first three flags record which avatar the user chose. removeSelectionFromAllViews resets
     * all three, so each click handler sets its own flag after highlighting. showBottomBar decides
     * whether the layout listener may show the bottom bar.
     */
    private boolean selectionMale, selectionFemale, selectionImage, showBottomBar;
    private String maleUrl;
    private String femaleUrl;
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the background target
     * alive until the load finishes.
     */
    private Target target;
    /**
     * Tracks which way the create button's TransitionDrawable last ran, so checkFields starts or
     * reverses it only when the state changes.
     */
    private boolean buttonStateFilled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding must come first because setDataToViews and handleClicks use every view field.
        // The prefill text is set before handleClicks attaches the text watchers, so it does not
        // run checkFields yet. The avatar clicks posted during prefill run later, once the click
        // listeners exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_sign_up);
        getViewsIds();
        setDataToViews();
        handleClicks();
    }

    private void handleClicks() {

        civ_welcome_signup_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setImageSelected clears all flags, so selectionFemale must be set after it.
                // Spinner position 1 maps to "female" in getGenderFromSpinner, which keeps the
                // sent gender in step with the avatar.
                setImageSelected((CircularImageView) v);
                showAdditionalDataWithScroll();
                selectionFemale = true;
                sp_welcome_signup_gender.setSelection(1);
            }
        });

        civ_welcome_signup_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the female avatar: highlight first, then set the flag. Position 0
                // maps to "male" in getGenderFromSpinner.
                setImageSelected((CircularImageView) v);
                showAdditionalDataWithScroll();
                selectionMale = true;
                sp_welcome_signup_gender.setSelection(0);
            }
        });

        civ_welcome_signup_pick_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the photo slot again only when a photo was already picked. A newly
                // picked photo is highlighted in onActivityResult once the result arrives.
                if (!TextUtils.isEmpty(pathToImage))
                    setImageSelected((CircularImageView) v);
                startActivityForResult(new Intent(ActivityWelcomeSignUp.this, ActivityImageGalleryCamera.class), INTENT_GET_IMAGE);
                // Set before any result returns; the upload during sign-up still also needs
                // pathToImage to be non-null.
                selectionImage = true;
            }
        });

        bt_welcome_signup_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands both extras to the login screen and finishes this one, so going back from
                // login does not return here.
                Intent intent = new Intent(ActivityWelcomeSignUp.this, ActivityWelcomeLogIn.class);
                intent.putExtra("welcome", mWelcomeInitReceived);
                intent.putExtra("welcome_fields", mWelcomeUserData);
                startActivity(intent);
                finish();
            }
        });

        bt_welcome_signup_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkFields(true) marks every failing field with its error, not just the first,
                // and any error stops the request.
                boolean fieldsOk = checkFields(true);
                if (fieldsOk)
                    serverSignUp();
            }
        });

        bt_welcome_signup_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the social login screen with the prefill data but, unlike the login
                // switch, keeps this screen on the back stack.
                Intent intent = new Intent(ActivityWelcomeSignUp.this, ActivityWelcomeFacebookLogin.class);
                intent.putExtra("welcome_fields", mWelcomeUserData);
                startActivity(intent);
            }
        });

        ib_welcome_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        et_welcome_signup_first_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the field only when it loses focus, with the same rule as checkFields: a
                // name needs at least 2 characters, so "Al" passes and "A" gets the error.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(et_welcome_signup_first_name.getText().toString()) || et_welcome_signup_first_name.getText().toString().length() < 2)
                        et_welcome_signup_first_name.setError(getString(R.string.login_name_err));
                }
            }
        });

        et_welcome_signup_last_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same two-character rule as the first name, checked when the field loses focus.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(et_welcome_signup_last_name.getText().toString()) || et_welcome_signup_last_name.getText().toString().length() < 2)
                        et_welcome_signup_last_name.setError(getString(R.string.login_name_err));
                }
            }
        });

        et_welcome_signup_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Empty text, or text that Utils.isValidEmail rejects, gets the email error.
                    if (TextUtils.isEmpty(et_welcome_signup_email.getText().toString()) || (!Utils.isValidEmail(et_welcome_signup_email.getText().toString())))
                        et_welcome_signup_email.setError(getString(R.string.login_username_err));
                }
            }
        });

        et_welcome_signup_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String passwordString = et_welcome_signup_password.getText().toString();
                    // Accepts 6 to 35 characters inclusive: "abc123" (6) passes, "abc12" (5)
                    // fails, and a 36-character password also fails.
                    if (TextUtils.isEmpty(passwordString) || passwordString.length() < 6 || passwordString.length() > 35) {
                        et_welcome_signup_password.setError(getString(R.string.login_password_min_err));
                    }
                }
            }
        });

        // One watcher is shared by all four fields. After any edit it reruns checkFields without
        // errors, which only updates the create button's filled state.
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
        et_welcome_signup_first_name.addTextChangedListener(textWatcher);
        et_welcome_signup_last_name.addTextChangedListener(textWatcher);
        et_welcome_signup_email.addTextChangedListener(textWatcher);
        et_welcome_signup_password.addTextChangedListener(textWatcher);

        final View activityRootView = findViewById(R.id.rl_welcome_bg);
        // Detects the soft keyboard through layout: when it opens, the visible frame's bottom
        // moves up.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = activityRootView.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // If keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d(TAG, "keypadHeight = " + keypadHeight);
                // Example: root height 1920 and r.bottom 1100 give keypadHeight 820, which is
                // above 1920 × 0.15 = 288, so the keyboard counts as open and the bar is hidden.
                // With r.bottom 1920 the height is 0 and the bar shows, provided showBottomBar is
                // true.
                if (showBottomBar == true && !(keypadHeight > screenHeight * 0.15)) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is closed
                    rl_welcome_bottom.setVisibility(View.VISIBLE);
                } else {
                    // Also taken whenever showBottomBar is false, so a launch with prefill data
                    // keeps the bar hidden even with the keyboard closed.
                    rl_welcome_bottom.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called once from onCreate after the views are bound. It loads the avatars, styles the login
     * link, registers the spinner and password editor listeners, and finally reads both intent
     * extras.
     */
    private void setDataToViews() {

        //set random image
        maleUrl = maleUrlImages[new Random().nextInt(maleUrlImages.length)];
        // Each avatar slot gets its own random index. The ic_pick_image placeholder shows until
        // Picasso finishes loading the URL.
        femaleUrl = femaleUrlImages[new Random().nextInt(maleUrlImages.length)];
        Picasso.with(this).load(maleUrl).placeholder(R.drawable.ic_pick_image).into(civ_welcome_signup_male);
        Picasso.with(this).load(femaleUrl).placeholder(R.drawable.ic_pick_image).into(civ_welcome_signup_female);

        // Starts with no avatar highlighted and all three selection flags false.
        removeSelectionFromAllViews();

        int color = getResources().getColor(R.color.welcome_text);
        // Drops the alpha byte and formats the RGB as six hex digits, e.g. 0xFF3366CC becomes
        // "#3366CC". The string resource embeds that value, and Html.fromHtml renders it.
        String colorString = String.format("#%06X", (0xFFFFFF & color));
        String formattedString = getString(R.string.welcome_already_have_an_account_log_in, colorString);
        bt_welcome_signup_login.setText(Html.fromHtml(formattedString));

        // Restyles the item shown in the closed spinner (child 0) with the welcome text color at
        // 14sp whenever an item is selected.
        sp_welcome_signup_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.welcome_text));
                ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_welcome_signup_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // On the keyboard's Done action, closes the keyboard and opens the gender spinner
                // as the next step. Returning true consumes every editor action, Done or not.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(ActivityWelcomeSignUp.this);
                    sp_welcome_signup_gender.requestFocus();
                    sp_welcome_signup_gender.performClick();
                }
                return true;
            }
        });

        // Init data is read before user data; both only read extras and set views.
        handleWelcomeInitData();
        handleWelcomeUserData();
    }

    private void handleWelcomeUserData() {
        // Without prefill data the bottom bar is shown and allowed. With it the bar stays hidden
        // and the email and both name fields are filled in.
        mWelcomeUserData = (VerifyCustomFieldsReceived.WelcomeUserData) getIntent().getSerializableExtra("welcome_fields");
        if (mWelcomeUserData == null) {
            rl_welcome_bottom.setVisibility(View.VISIBLE);
            showBottomBar = true;
        } else {
            rl_welcome_bottom.setVisibility(View.GONE);
            showBottomBar = false;
            //set user data
            et_welcome_signup_email.setText(mWelcomeUserData.email);
            et_welcome_signup_first_name.setText(mWelcomeUserData.firstName);
            et_welcome_signup_last_name.setText(mWelcomeUserData.lastName);
            // The avatar click is posted, so it runs after onCreate once the click listeners are
            // set. It then highlights the avatar, reveals the extra fields and sets the spinner
            // exactly as a tap would. Any gender other than "male" or "female" leaves no avatar
            // chosen.
            switch (mWelcomeUserData.gender) {
                case "male":
                    civ_welcome_signup_male.post(new Runnable() {
                        @Override
                        public void run() {
                            civ_welcome_signup_male.performClick();
                        }
                    });
                    break;

                case "female":
                    civ_welcome_signup_female.post(new Runnable() {
                        @Override
                        public void run() {
                            civ_welcome_signup_female.performClick();
                        }
                    });
                    break;
            }
        }
    }

    private void handleWelcomeInitData() {
        //get init response
        mWelcomeInitReceived = (WelcomeInitReceived) getIntent().getSerializableExtra("welcome");
        // Acts only when the "welcome" extra and its data and settings are all present. Otherwise
        // the social login row and the background keep their layout defaults.
        if (mWelcomeInitReceived != null && mWelcomeInitReceived.data != null && mWelcomeInitReceived.data.settings != null) {

            //show facebook login if enabled
            if (mWelcomeInitReceived.data.settings.hasFacebook)
                rl_welcome_signup_facebook.setVisibility(View.VISIBLE);
            else
                rl_welcome_signup_facebook.setVisibility(View.GONE);

            //set bg image
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A loaded bitmap replaces the screen's background; on failure only the
                    // progress dialog is stopped.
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
            // No background load starts for an empty URL, which leaves the layout's own background
            // in place.
            if (!TextUtils.isEmpty(mWelcomeInitReceived.data.settings.loginBackground)) {
                Picasso.with(this).load(mWelcomeInitReceived.data.settings.loginBackground).into(target);
            }
        }
    }

    private void getViewsIds() {
        // Must run before any other setup step, since all of them use these fields.
        sp_welcome_signup_gender = (Spinner) findViewById(R.id.sp_welcome_signup_gender);
        ib_welcome_back = (ImageButton) findViewById(R.id.ib_welcome_back);
        bt_welcome_signup_facebook = (Button) findViewById(R.id.bt_welcome_signup_facebook);
        civ_welcome_signup_female = (CircularImageView) findViewById(R.id.civ_welcome_signup_female);
        civ_welcome_signup_male = (CircularImageView) findViewById(R.id.civ_welcome_signup_male);
        civ_welcome_signup_pick_image = (CircularImageView) findViewById(R.id.civ_welcome_signup_pick_image);
        rl_welcome_signup_after_pick_image = (RelativeLayout) findViewById(R.id.rl_welcome_signup_after_pick_image);
        rl_welcome_signup_facebook = (RelativeLayout) findViewById(R.id.rl_welcome_signup_facebook);
        et_welcome_signup_first_name = (EditText) findViewById(R.id.et_welcome_signup_first_name);
        et_welcome_signup_last_name = (EditText) findViewById(R.id.et_welcome_signup_last_name);
        et_welcome_signup_email = (EditText) findViewById(R.id.et_welcome_signup_email);
        et_welcome_signup_password = (EditText) findViewById(R.id.et_welcome_signup_password);
        bt_welcome_signup_create_account = (Button) findViewById(R.id.bt_welcome_signup_create_account);
        bt_welcome_signup_login = (Button) findViewById(R.id.bt_welcome_signup_login);
        sv_welcome_signup = (ScrollView) findViewById(R.id.sv_welcome_signup);
        rl_welcome_bg = (RelativeLayout) findViewById(R.id.rl_welcome_bg);
        rl_welcome_bottom = (RelativeLayout) findViewById(R.id.rl_welcome_bottom);
    }

    private void setImageSelected(CircularImageView circularImageView) {
        // Clears every highlight and flag first, so only the given view keeps a 3dp white border.
        // Callers set their own flag afterwards.
        removeSelectionFromAllViews();
        circularImageView.setBorderWidth(Utils.convertDpToPixel(3, this));
        circularImageView.setBorderColor(Color.WHITE);
    }

    private void removeSelectionFromAllViews() {
        civ_welcome_signup_female.setBorderWidth(0);
        civ_welcome_signup_male.setBorderWidth(0);
        civ_welcome_signup_pick_image.setBorderWidth(0);
        selectionFemale = false;
        selectionMale = false;
        selectionImage = false;
    }

    private void showAdditionalDataWithScroll() {
        // Reveals the extra sign-up fields. The scroll is posted so it runs after the newly
        // visible layout is measured and the social button's bottom reflects it.
        rl_welcome_signup_after_pick_image.setVisibility(View.VISIBLE);
        sv_welcome_signup.post(new Runnable() {
            @Override
            public void run() {
                sv_welcome_signup.smoothScrollTo(0, bt_welcome_signup_facebook.getBottom());
            }
        });
    }

    private boolean checkFields(boolean showError) {
        // Checks all four fields instead of stopping at the first error, so with showError true
        // every bad field gets its message at once. It returns true only when errorCounter stays
        // 0; with showError false it just updates the button state.
        int errorCounter = 0;

        String firstNameString = et_welcome_signup_first_name.getText().toString();
        if (TextUtils.isEmpty(firstNameString) || firstNameString.length() < 2) {
            if (showError)
                et_welcome_signup_first_name.setError(getString(R.string.login_name_err));
            errorCounter++;
        }

        String lastNameString = et_welcome_signup_last_name.getText().toString();
        if (TextUtils.isEmpty(lastNameString) || lastNameString.length() < 2) {
            if (showError)
                et_welcome_signup_last_name.setError(getString(R.string.login_name_err));
            errorCounter++;
        }

        String emailString = et_welcome_signup_email.getText().toString();
        // The email is trimmed before validation, matching the trimmed value that serverSignUp
        // sends.
        if (TextUtils.isEmpty(emailString) || !Utils.isValidEmail(emailString.trim())) {
            if (showError)
                et_welcome_signup_email.setError(getString(R.string.login_username_err));
            errorCounter++;
        }

        String passwordString = et_welcome_signup_password.getText().toString();
        if (TextUtils.isEmpty(passwordString) || passwordString.length() < 6 || passwordString.length() > 35) {
            if (showError)
                et_welcome_signup_password.setError(getString(R.string.login_password_min_err));
            errorCounter++;
        }

        //change button if all filled
        TransitionDrawable transition = (TransitionDrawable) bt_welcome_signup_create_account.getBackground();
        if (errorCounter == 0) {
            // The guard stops each keystroke from restarting an animation that already ran in this
            // direction.
            if (!buttonStateFilled) {
                transition.startTransition(500);
                buttonStateFilled = true;
            }
        } else {
            if (buttonStateFilled) {
                transition.reverseTransition(500);
                buttonStateFilled = false;
            }
        }

        //result
        if (errorCounter > 0)
            return false;

        return true;
    }

    @NonNull
    private String getGenderFromSpinner() {
        String genderInUrl = "unknown";
        switch (sp_welcome_signup_gender.getSelectedItemPosition()) {
            case 0:
                genderInUrl = "male";
                break;

            case 1:
                genderInUrl = "female";
                break;

            case 2:
                genderInUrl = "unknown";
                break;
        }
        return genderInUrl;
    }

    private Activity getActivity() {
        // Returns this activity for calls made inside anonymous listeners, where this would refer
        // to the listener.
        return this;
    }

    private void startHomeActivity() {
        // finishAffinity closes this screen and the screens below it in the task before the home
        // screen starts, so back does not lead to sign-up again.
        Utils.hideKeyboard(ActivityWelcomeSignUp.this);
        Toast.makeText(getActivity(), getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), ActivityHomeMain.class);
        finishAffinity();
        startActivity(intent);
    }

    private void serverSignUp() {
        // The dialog is stopped on each error path and before going home without an upload. When a
        // photo upload follows, it stays up until UploadFileToServer finishes.
        Utils.startProgressDialog(this, getString(R.string.general_loading), true);

        Map<String, String> params = new HashMap<>();
        params.put("first_name", et_welcome_signup_first_name.getText().toString());
        params.put("last_name", et_welcome_signup_last_name.getText().toString());
        params.put("email", (et_welcome_signup_email.getText().toString().trim()));
        params.put("password", (et_welcome_signup_password.getText().toString().trim()));
        params.put("type", "reg");
        params.put("gender", getGenderFromSpinner());
        params.put("parse", ParseInstallation.getCurrentInstallation().getInstallationId());
        params.put("label", getResources().getString(R.string.label));
        params.put("device_type", "android");
        // guestId is sent only when the prefill data carries one; otherwise the key is left out.
        if (mWelcomeUserData != null && mWelcomeUserData.guestId != null)
            params.put("guestId", mWelcomeUserData.guestId);

        Utils.hideKeyboard(ActivityWelcomeSignUp.this);

        // Posts params to the registration URL through CustomRequest, whose listener receives the
        // reply as a JSONObject.
        final CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                Const.getRegUrl(this), params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String jAnswer;

                    if (response == null) {
                        Utils.stopProgressDialog();

                    } else {
                        jAnswer = response.getString("status");
                        Log.e("jsonParse", "test: " + jAnswer);

                        // A status of "ok" in any letter case means the account exists. data then
                        // holds the new user id, and the form values are saved to NDUser with
                        // auto-login set to 1.
                        if (jAnswer.equalsIgnoreCase("ok")) {
                            String juid = response.getString("data");
                            Context context = getApplicationContext();
                            NDUser.getInstance(context).setAutoLogin(1);

                            String fullName = et_welcome_signup_first_name.getText().toString() + " " + et_welcome_signup_last_name.getText().toString();
                            NDUser.getInstance(context).setName(fullName);
                            NDUser.getInstance(context).setFirstName(et_welcome_signup_first_name.getText().toString());
                            NDUser.getInstance(context).setLastName(et_welcome_signup_last_name.getText().toString());
                            NDUser.getInstance(context).setUserId(juid);
                            NDUser.getInstance(context).setUsername(et_welcome_signup_email.getText().toString());
                            NDUser.getInstance(context).setPassword(et_welcome_signup_password.getText().toString());

                            String gender = getGenderFromSpinner();
                            NDUser.getInstance(context).setGender(gender);

                            // photo is optional in the reply, and the value stored here may be
                            // replaced below by the avatar URL or the uploaded photo name.
                            if (Utils.checkJsonKeyExist(response, "photo")) {
                                String jimagePath = response.getString("photo");
                                NDUser.getInstance(context).setImagePath(jimagePath);
                            }

                            // The next steps run only for an id other than "0". With the user's
                            // own photo picked, the upload task takes over and keeps the dialog
                            // up. Otherwise the chosen stock avatar URL is stored, or null when no
                            // avatar was chosen, and home opens.
                            if (!"0".equals(juid)) {
                                if (selectionImage && pathToImage != null) {
                                    new UploadFileToServer(juid, pathToImage).execute();

                                } else {
                                    Utils.stopProgressDialog();
                                    String imageFileName = null;
                                    if (selectionMale)
                                        imageFileName = maleUrl;
                                    else if (selectionFemale)
                                        imageFileName = femaleUrl;

                                    NDUser.getInstance(context).setImagePath(imageFileName);
                                    startHomeActivity();
                                }
                            }

                        } else {
                            Utils.stopProgressDialog();

                            // A failed status carries a code, which Utils.getErrorCodeByName turns
                            // into the message shown.
                            String code = response.getString("code");
                            Utils.showAlertView(ActivityWelcomeSignUp.this, getResources().getString(R.string.general_error_title), Utils.getErrorCodeByName(getActivity(), code));

                        }
                    }

                } catch (JSONException e) {
                    // A missing status, data or code key lands here and shows the default error.
                    e.printStackTrace();
                    Utils.stopProgressDialog();
                    Utils.showAlertView(ActivityWelcomeSignUp.this, getResources().getString(R.string.general_error_title), getString(R.string.general_error_default));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures reported by Volley show the same default error.
                Utils.stopProgressDialog();
                Utils.showAlertView(ActivityWelcomeSignUp.this, getResources().getString(R.string.general_error_title), getString(R.string.general_error_default));
            }
        });

        // Queued on the application-wide Volley queue under TAG.
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than cancel from ActivityImageGalleryCamera is read for an "image_path"
        // string extra.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {

                case INTENT_GET_IMAGE:

                    Uri imageUri = Uri.parse(data.getStringExtra("image_path"));

                    if (imageUri == null) {
                        Utils.showAlertView(this, getResources().getString(R.string.app_name), getResources().getString(R.string.logout_crop_error));
                    } else {
                        // The real file path is kept for the upload while only a 400×400 scaled
                        // copy is shown, so the upload sends the full file.
                        pathToImage = Utils.getRealPathFromURI(this, imageUri);
                        Bitmap scaled = Bitmap.createScaledBitmap(Utils.fileToBitmap(pathToImage), 400, 400, true);
                        civ_welcome_signup_pick_image.setImageBitmap(scaled);

                        // Highlighting clears the flags, so selectionImage is set again after it.
                        setImageSelected(civ_welcome_signup_pick_image);
                        selectionImage = true;

                        showAdditionalDataWithScroll();
                    }
                    break;
            }
        }
    }

    /**
     * Uploading the file to server in background thread
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        /**
         * userId is sent as the user_id part, imageFileName is the path of the file to send, and
         * totalSize is the body length used to compute progress.
         */
        private String userId;
        private String imageFileName;
        private long totalSize;

        /**
         * constructor
         *
         * @param juid      - userID in String format
         * @param pathToImg - exact image path in String format
         */
        UploadFileToServer(String juid, String pathToImg) {
            userId = juid;
            imageFileName = pathToImg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Const.getUploadProfilePhotoUrl(ActivityWelcomeSignUp.this));

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Progress is a percentage of totalSize: 50000 of 200000 bytes
                                // gives 25. totalSize is filled in before execute, and
                                // onProgressUpdate ignores the values.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = null;
                // With no path, the app icon bitmap is written to a file and sent instead. If that
                // write fails, only the user_id part is posted.
                if (imageFileName == null) {
                    imageFileName = getResources().getString(R.string.default_icon);
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                    try {
                        sourceFile = Utils.convertBitmapToFile(ActivityWelcomeSignUp.this, bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    sourceFile = new File(imageFileName);
                }

                // Adding file data to http body
                if (sourceFile != null)
                    entity.addPart("photo", new FileBody(sourceFile));

                // Extra parameters if you want to pass to server
                entity.addPart("user_id", new StringBody(userId));

                // Read after all parts are added, so it covers the whole body that the progress
                // listener measures against.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    // Server response
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                // A network failure becomes the exception text, which then fails JSON parsing in
                // onPostExecute.
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject resultObj = new JSONObject(result);
                String status = resultObj.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    String photoName = resultObj.getJSONObject("data").getString("photo");
                    NDUser.getInstance(ActivityWelcomeSignUp.this).setImagePath(photoName);
                    Utils.stopProgressDialog();
                    startHomeActivity();
                } else {
                    // The account is made: the user goes on to the home, told the photo was not saved.
                    Utils.stopProgressDialog();
                    Toast.makeText(ActivityWelcomeSignUp.this, getString(R.string.dashboard_create_image_upload_failed), Toast.LENGTH_SHORT).show();
                    startHomeActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.stopProgressDialog();
                Toast.makeText(ActivityWelcomeSignUp.this, getString(R.string.dashboard_create_image_upload_failed), Toast.LENGTH_SHORT).show();
                startHomeActivity();
            }
        }
    }
}
