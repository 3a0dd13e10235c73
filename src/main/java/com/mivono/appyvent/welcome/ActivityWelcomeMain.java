/*
 * Builds a welcome screen from server settings and routes the user on to sign-up or login. On
 * creation it binds its views, then posts a welcome request. The reply sets the logo, background,
 * title, description and theme color, and shows either the sign-up/login buttons or a form of
 * server-defined custom fields. A completed form is posted to a verify endpoint, and that reply's
 * goTo value picks the next screen. Both next screens get the welcome reply and any verified user
 * data as intent extras, so navigation is ignored until the first reply has arrived.
 */
package com.mivono.appyvent.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.SendBase;
import com.mivono.appyvent.Objects.network.receive.VerifyCustomFieldsReceived;
import com.mivono.appyvent.Objects.network.receive.WelcomeInitReceived;
import com.mivono.appyvent.Objects.network.send.CustomFieldsWelcome;
import com.mivono.appyvent.Objects.network.send.SendCustomFieldsData;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomViewUtils;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ActivityWelcomeMain extends AppCompatActivity {

    /**
     * These match the goTo values in handleCustomFieldsServerResponse; being static final String
     * constants lets them serve as switch case labels.
     */
    public static final String GOTO_SIGNUP = "signup";
    public static final String GOTO_LOGIN = "login";
    /**
     * Null until the welcome request answers; both open methods do nothing while it is null.
     */
    private WelcomeInitReceived mWelcomeInitReceived;
    /**
     * Stays null unless a verify reply passes the checks in handleCustomFieldsServerResponse, and
     * is put in the "welcome_fields" extra even when null.
     */
    private VerifyCustomFieldsReceived.WelcomeUserData mWelcomeUserData;
    /**
     * Maps each custom field identifier to its input view. It is built only when the welcome reply
     * has custom fields; otherwise it stays null and onCustomFieldsSend does nothing. Being a
     * HashMap, its iteration order (and so the order of sent fields) need not match the on-screen
     * order.
     */
    private HashMap<String, View> mCustomFieldsMap;
    /**
     * Picasso holds a Target only weakly, so keeping it in a field stops it being collected before
     * the background bitmap arrives.
     */
    private Target target;
    private RelativeLayout rl_welcome_bg;
    private ImageView iv_welcome_logo;
    private LinearLayout ll_welcome_main_additional;
    private TextView tv_welcome_title;
    private RelativeLayout rl_welcome_main_buttons;
    private TextView tv_welcome_description;
    private Button bt_welcome_main_additional_send;
    private ScrollView sv_welcome_main_additional;
    /**
     * Records whether the send button background is in its transitioned state, so the transition
     * is started or reversed only when fullness changes. It starts false, matching an
     * untransitioned drawable.
     */
    private boolean buttonStateFilled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getViewsIds looks up views, and the views must be bound
        // before the request, because the reply handler writes into them.
        setContentView(R.layout.activity_welcome_main);
        getViewsIds();
        getWelcomeFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back from the sign-up or login
        // screens.
        Utils.setParseCountryAndLang();
    }

    private void getViewsIds() {
        rl_welcome_bg = (RelativeLayout) findViewById(R.id.rl_welcome_bg);
        iv_welcome_logo = (ImageView) findViewById(R.id.iv_welcome_logo);
        ll_welcome_main_additional = (LinearLayout) findViewById(R.id.ll_welcome_main_additional);
        rl_welcome_main_buttons = (RelativeLayout) findViewById(R.id.rl_welcome_main_buttons);
        tv_welcome_title = (TextView) findViewById(R.id.tv_welcome_title);
        tv_welcome_description = (TextView) findViewById(R.id.tv_welcome_description);
        bt_welcome_main_additional_send = (Button) findViewById(R.id.bt_welcome_main_additional_send);
        sv_welcome_main_additional = (ScrollView) findViewById(R.id.sv_welcome_main_additional);
    }

    /**
     * Its public signature with a single View parameter fits a click handler bound from a layout.
     */
    public void onSignUp(View view) {
        openSignUpActivity();
    }

    public void onLogIn(View view) {
        openLoginActivity();
    }

    private void openSignUpActivity() {
        if (mWelcomeInitReceived != null) {
            Intent intent = new Intent(this, ActivityWelcomeSignUp.class);
            intent.putExtra("welcome", mWelcomeInitReceived);
            intent.putExtra("welcome_fields", mWelcomeUserData);
            startActivity(intent);
        }
    }

    private void openLoginActivity() {
        if (mWelcomeInitReceived != null) {
            Intent intent = new Intent(this, ActivityWelcomeLogIn.class);
            intent.putExtra("welcome", mWelcomeInitReceived);
            intent.putExtra("welcome_fields", mWelcomeUserData);
            startActivity(intent);
        }
    }
    /**
     * Every field is checked before deciding, so each blank field gets its own error in one pass.
     * Values are trimmed, so whitespace alone counts as blank. Example: three fields with one
     * blank give missingCounter 1; that field shows an error and nothing is sent.
     */
    public void onCustomFieldsSend(View view) {
        if (mCustomFieldsMap != null) {
            int missingCounter = 0;
            ArrayList<CustomFieldsWelcome> customFieldsWelcomeArray = new ArrayList<CustomFieldsWelcome>();
            for (Map.Entry<String, View> entry : mCustomFieldsMap.entrySet()) {
                CustomFieldsWelcome additionalDataWelcome = new CustomFieldsWelcome();
                String identifier = entry.getKey();
                // The cast relies on CustomViewUtils.createEditText returning a TextInputLayout
                // for each field.
                TextInputLayout textInputLayout = (TextInputLayout) entry.getValue();
                String value = textInputLayout.getEditText().getText().toString().trim();
                additionalDataWelcome.identifier = identifier;
                additionalDataWelcome.value = value;
                customFieldsWelcomeArray.add(additionalDataWelcome);
                if (TextUtils.isEmpty(value)) {
                    missingCounter++;
                    // The field's hint is passed as the format argument of the required_field
                    // string, so the error names the field.
                    textInputLayout.getEditText().setError(getString(R.string.required_field, textInputLayout.getHint()));
                }
            }
            if (missingCounter <= 0) {
                sendCustomFieldsToServer(customFieldsWelcomeArray);
            }
        }
    }

    private void handleWelcomeInitServerResponse(WelcomeInitReceived welcomeInitReceived) {
        mWelcomeInitReceived = welcomeInitReceived;
        // With no data, only the dialog is closed. The reply is still stored, so the sign-up and
        // login buttons will open their screens.
        if (mWelcomeInitReceived.data == null) {
            Utils.stopProgressDialog();
        } else {
            // Logo
            if (!TextUtils.isEmpty(mWelcomeInitReceived.data.settings.logo)) {
                // The bundled welcome_logo drawable shows while the remote logo loads.
                Picasso.with(this).load(mWelcomeInitReceived.data.settings.logo).placeholder(R.drawable.welcome_logo).into(iv_welcome_logo);
            }
            // Background image
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    rl_welcome_bg.setBackground(new BitmapDrawable(bitmap));
                    // The loading dialog opened in getWelcomeFromServer is closed only here, in
                    // onBitmapFailed or, with no background image, below, so it stays up until the
                    // background image resolves. The logo load is not waited on.
                    Utils.stopProgressDialog();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Utils.stopProgressDialog();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // With no background image address there is nothing to wait for.
            if (TextUtils.isEmpty(mWelcomeInitReceived.data.settings.loginBackground)) {
                Utils.stopProgressDialog();
            } else {
                Picasso.with(this).load(mWelcomeInitReceived.data.settings.loginBackground).placeholder(R.drawable.welcome_bg).into(target);
            }

            // Title + Description
            tv_welcome_description.setText(mWelcomeInitReceived.data.settings.description);
            tv_welcome_title.setText(mWelcomeInitReceived.data.settings.title);
            NDUser.getInstance(this).setAppColor(mWelcomeInitReceived.data.settings.themeColor);
            // A non-empty customFields list swaps the buttons for the form; a null or empty list
            // shows the buttons instead.
            if (mWelcomeInitReceived.data.customFields != null && mWelcomeInitReceived.data.customFields.size() > 0) {
                rl_welcome_main_buttons.setVisibility(View.GONE);
                sv_welcome_main_additional.setVisibility(View.VISIBLE);
                mCustomFieldsMap = new HashMap<String, View>();
                for (WelcomeInitReceived.CustomField customFields : mWelcomeInitReceived.data.customFields) {
                    // Every keystroke in any field re-checks all fields, so the button state
                    // tracks the form as a whole.
                    View view = CustomViewUtils.createEditText(this, customFields.name, customFields.type, "40", new CustomViewUtils.OnEditTextViewListener() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            boolean filled = checkIfAllCustomViewsFilled();
                            // The button background must be a TransitionDrawable; each change
                            // animates over 500 ms.
                            TransitionDrawable transition = (TransitionDrawable) bt_welcome_main_additional_send.getBackground();
                            if (filled) {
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
                        }
                    });
                    // Inserting at getChildCount() - 1 places each new field just before the
                    // container's last child, so fields keep server order ahead of it. Example:
                    // with one existing child, the first field goes to index 0 and the second to
                    // index 1, and the original child stays last.
                    ll_welcome_main_additional.addView(view, ll_welcome_main_additional.getChildCount() - 1);
                    mCustomFieldsMap.put(customFields.identifier, view);
                }
            } else {
                rl_welcome_main_buttons.setVisibility(View.VISIBLE);
                sv_welcome_main_additional.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false at the first blank trimmed value, and true for an empty map. It is called only
     * after mCustomFieldsMap has been built.
     */
    private boolean checkIfAllCustomViewsFilled() {
        for (Map.Entry<String, View> entry : mCustomFieldsMap.entrySet()) {
            TextInputLayout textInputLayout = (TextInputLayout) entry.getValue();
            String value = textInputLayout.getEditText().getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retrofit interfaces; each path is resolved against the api_url_v2 base URL.
     */
    interface GetWelcomeInterface {
        @POST("setup/welcome")
        Call<WelcomeInitReceived> send(@Body SendBase sendData);
    }

    interface SendCustomFieldsInterface {
        @POST("user/verifyCustomFields")
        Call<VerifyCustomFieldsReceived> send(@Body SendCustomFieldsData sendData);
    }

    /**
     * The reply is accepted only when data is present and the status is not the error constant. In
     * that case the data is stored whether or not goTo names a screen. A null or unmatched goTo
     * opens nothing.
     */
    private void handleCustomFieldsServerResponse(VerifyCustomFieldsReceived verifyCustomFieldsReceived) {
        if (verifyCustomFieldsReceived.data != null
            && !Const.SERVER_STATUS_ERROR.equals(verifyCustomFieldsReceived.response.status)) {
            mWelcomeUserData = verifyCustomFieldsReceived.data;
            if (verifyCustomFieldsReceived.data.goTo != null) {
                switch (verifyCustomFieldsReceived.data.goTo) {
                    case ActivityWelcomeMain.GOTO_SIGNUP:
                        openSignUpActivity();
                        break;
                    case ActivityWelcomeMain.GOTO_LOGIN:
                        openLoginActivity();
                        break;
                }
            }
        } else {
            // The message comes from the server reply, not from a local string.
            Utils.showAlertView(this, getString(R.string.general_error_title), verifyCustomFieldsReceived.response.message);
        }
    }

    /**
     * Lets the anonymous Retrofit callbacks pass the activity, since this inside them refers to
     * the callback.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Each call builds its own OkHttp client and Retrofit instance with the same base URL and Gson
     * conversion.
     */
    private void getWelcomeFromServer() {
        // General loading
        Utils.startProgressDialog(this, getString(R.string.general_loading), true);
        final SendBase send = new SendBase(this);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // In debug builds only, BODY level logs the headers and full bodies of every request
        // and response.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        GetWelcomeInterface anInterface = retrofit.create(GetWelcomeInterface.class);
        Call<WelcomeInitReceived> call = anInterface.send(send);

        // The request runs asynchronously; Retrofit on Android runs these callbacks on the main
        // thread, so they can touch views.
        call.enqueue(new retrofit2.Callback<WelcomeInitReceived>() {
            public void onResponse(Call<WelcomeInitReceived> call, Response<WelcomeInitReceived> response) {
                // The body is handled only when handleServerErrorResponse returns false. The
                // dialog is closed later by handleWelcomeInitServerResponse or the image
                // callbacks.
                if (!Utils.handleServerErrorResponse(getActivity(), response)) {
                    handleWelcomeInitServerResponse(response.body());
                }
            }

            public void onFailure(Call<WelcomeInitReceived> call, Throwable t) {
                // On a network or conversion failure, the throwable's message is shown in the
                // alert.
                Utils.showAlertView(ActivityWelcomeMain.this, getResources().getString(R.string.general_error_title), t.getMessage());
                Utils.stopProgressDialog();
            }
        });
    }

    /**
     * Posts the trimmed field values gathered by onCustomFieldsSend, attached to the postData of a
     * SendCustomFieldsData built from this activity.
     */
    private void sendCustomFieldsToServer(ArrayList<CustomFieldsWelcome> customFieldsWelcomes) {
        // General loading
        Utils.startProgressDialog(this, getString(R.string.general_loading), true);

        final SendCustomFieldsData send = new SendCustomFieldsData(this);
        send.postData.customFields = customFieldsWelcomes;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        SendCustomFieldsInterface anInterface = retrofit.create(SendCustomFieldsInterface.class);
        Call<VerifyCustomFieldsReceived> call = anInterface.send(send);

        call.enqueue(new retrofit2.Callback<VerifyCustomFieldsReceived>() {
            public void onResponse(Call<VerifyCustomFieldsReceived> call, Response<VerifyCustomFieldsReceived> response) {
                // Unlike the welcome request, the dialog closes before the reply is inspected, so
                // any alert or next screen appears without it.
                Utils.stopProgressDialog();
                if (!Utils.handleServerErrorResponse(getActivity(), response)) {
                    handleCustomFieldsServerResponse(response.body());
                }
            }

            public void onFailure(Call<VerifyCustomFieldsReceived> call, Throwable t) {
                Utils.showAlertView(ActivityWelcomeMain.this, getResources().getString(R.string.general_error_title), t.getMessage());
                Utils.stopProgressDialog();
            }
        });
    }
}
