/*
 * Collects and checks a phone number and country dialling prefix, sends them to the server and
 * then opens a code verification screen. onCreate binds the views, fills them from the
 * "phone_verification" intent extra and builds the country list, and only then wires the click,
 * text and keyboard listeners. The phone field must have at least seven digits and the prefix must
 * be non-empty; checkFields enforces this and animates the submit button between its empty and
 * filled looks, tracked in buttonStateFilled. Picking a country from the dialog, or typing a
 * prefix that the adapter knows, keeps the flag button, the prefix text and mCurrentCountry in
 * step. An OK result from the verification screen is passed back up and closes this one.
 */
package com.mivono.appyvent.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.Objects.Country;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.common.ReceiveBase;
import com.mivono.appyvent.Objects.network.send.PhonePrefix;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.CountrySpinnerArrayAdapter;
import com.mivono.appyvent.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ActivityWelcomePhoneVerification extends AppCompatActivity {

    private Button bt_welcome_submit;
    private EditText et_phone_verify_prefix;
    private EditText et_phone_verify_phone;
    private Button bt_phone_verify_country;
    private CountrySpinnerArrayAdapter mCountryAdapter;
    private Country mCurrentCountry;
    private String[] arrCountries;
    private String[] arrCountryRegions;
    private String[] arrMCC;
    private int[] arrCountriesIds;
    private LinearLayout ll_welcome_phone_verify;
    /**
     * Read from the intent in setDataToViews and required from then on: onBackPressed and
     * sendPhoneToServer dereference it without a null check, so the extra must be present.
     */
    private EventData.PhoneVerification phoneVerification;
    /**
     * True while the submit background has been run forward to its filled state, so checkFields
     * starts or reverses the transition only when validity actually changes.
     */
    private boolean buttonStateFilled;
    private ImageButton ib_welcome_back;
    /**
     * Request code that onActivityResult matches to react only to the code verification screen.
     */
    private static final int CODE_VERIFICATION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_phone_verification);

        // The order matters: views must be bound before setDataToViews fills them, and
        // handleClicks runs last, so its focus listener replaces the one
        // handlePhoneNumberWithCountry set on the phone field.
        getViewsIds();
        setDataToViews();
        handleClicks();
    }

    /**
     * Gives the anonymous listeners below a short way to reach this activity as a Context.
     */
    private Activity getActivity() {
        return this;
    }

    private void handleClicks() {

        bt_welcome_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFields(true)) {
                    sendPhoneToServer();
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with errors hidden, so the button look follows the input
                // while the user types.
                checkFields(false);
            }
        };

        et_phone_verify_phone.addTextChangedListener(textWatcher);

        // A view holds a single focus listener, so this one replaces the EmptyTextListener
        // attached earlier in handlePhoneNumberWithCountry.
        et_phone_verify_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Uses the same seven-character minimum as checkFields, but marks the field
                    // only when focus leaves it.
                    if (TextUtils.isEmpty(et_phone_verify_phone.getText().toString()) || et_phone_verify_phone.getText().toString().length() < 7)
                        et_phone_verify_phone.setError(getString(R.string.rsvp_reg_phone));
                }
            }
        });

        ib_welcome_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Utils.addKeyboardListener(getActivity(), R.id.rl_welcome_bg, new Utils.KeyboardListener() {
            @Override
            public void onKeyboardChangeState(boolean isKeyboardOpen) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_welcome_phone_verify.getLayoutParams();

                // With the keyboard open the block is pinned under the top text so it is not
                // covered; closed, the BELOW rule is cleared with anchor 0 and the block is
                // centred again.
                if (isKeyboardOpen) {
                    params.addRule(RelativeLayout.BELOW, R.id.tv_welcome_top);
                } else {
                    params.addRule(RelativeLayout.BELOW, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }

                ll_welcome_phone_verify.setLayoutParams(params);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // logoutOnBack comes from the caller's extra; when set, leaving means logging out, so the
        // user is asked first.
        if (phoneVerification.logoutOnBack) {
            openExitDialog();
        } else {
            finish();
        }
    }

    private void setDataToViews() {

        // The number and prefix stored here seed the fields; a null or empty prefix falls back to
        // Utils.getPhonePrefix.
        phoneVerification = (EventData.PhoneVerification) getIntent().getSerializableExtra("phone_verification");

        handlePhoneNumberWithCountry(phoneVerification.phone, phoneVerification.prefix);

        // The text watcher that normally calls checkFields is only added later in handleClicks, so
        // the button state for the prefilled text is set here directly.
        checkFields(false);

    }


    private void getViewsIds() {
        ib_welcome_back = (ImageButton) findViewById(R.id.ib_welcome_back);
        bt_phone_verify_country = (Button) findViewById(R.id.bt_phone_verify_country);
        et_phone_verify_phone = (EditText) findViewById(R.id.et_phone_verify_phone);
        et_phone_verify_prefix = (EditText) findViewById(R.id.et_phone_verify_prefix);
        bt_welcome_submit = (Button) findViewById(R.id.bt_welcome_submit);
        ll_welcome_phone_verify = (LinearLayout) findViewById(R.id.ll_welcome_phone_verify);
    }

    private void openExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.phone_verify_exit));

        // Tapping outside closes the dialog with no logout, the same as choosing to stay.
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(R.string.general_logout, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utils.logoutUser(getActivity());
            }

        });

        alertDialogBuilder.setNegativeButton(R.string.phone_dialog_stay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Returns true only when the phone has at least seven characters and the prefix is non-empty;
     * showError decides whether field errors are shown or only the button look is updated. For
     * example, typing a seventh digit with prefix "44" present makes errorCounter 0, so the
     * transition runs forward once.
     */
    private boolean checkFields(boolean showError) {
        boolean valid = true;
        int errorCounter = 0;

        String phoneString = et_phone_verify_phone.getText().toString();
        if (TextUtils.isEmpty(phoneString) || phoneString.length() < 7) {
            if (showError) {
                et_phone_verify_phone.setError(getString(R.string.phone_not_valid));
            }
            errorCounter += 1;
        }

        String prefixString = et_phone_verify_prefix.getText().toString();
        if (TextUtils.isEmpty(prefixString)) {
            if (showError) {
                et_phone_verify_prefix.setError(getString(R.string.phone_not_valid));
            }
            errorCounter += 1;
        }

        // The layout must give the submit button a TransitionDrawable background, or this cast
        // fails.
        TransitionDrawable transition = (TransitionDrawable) bt_welcome_submit.getBackground();
        if (errorCounter == 0) {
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

        if (errorCounter > 0) {
            valid = false;
        }

        return valid;
    }


    protected void handlePhoneNumberWithCountry(String phone, String prefix) {
        // These four resource arrays are read in parallel by index, so entry i in each must
        // describe the same country, and none may be shorter than countries_array.
        arrCountryRegions = getResources().getStringArray(R.array.country_regions);
        arrMCC = getResources().getStringArray(R.array.coutries_id_array);
        arrCountries = getResources().getStringArray(R.array.countries_array);
        arrCountriesIds = getResources().getIntArray(R.array.countries_id);

        et_phone_verify_phone.setOnEditorActionListener(new EmptyTextListener(et_phone_verify_phone));
        et_phone_verify_phone.setOnFocusChangeListener(new EmptyTextListener(et_phone_verify_phone));
        // A phone field filter that accepts only digits; with a digit-only string, setText gives
        // the field the stored number.
        et_phone_verify_phone.setFilters(new InputFilter[]{phoneFilter});
        et_phone_verify_phone.setText(phone);

        et_phone_verify_prefix.setOnEditorActionListener(new EmptyTextListener(et_phone_verify_prefix));
        et_phone_verify_prefix.setOnFocusChangeListener(new EmptyTextListener(et_phone_verify_prefix));
        // Added before setCountryFromPrefix runs, so the prefix text set there also goes through
        // validate.
        et_phone_verify_prefix.addTextChangedListener(new InputValidator(et_phone_verify_prefix));
        et_phone_verify_prefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountriesDialog();
            }
        });

        // setting the arrayAdapter
        Country c;
        ArrayList<Country> countries = new ArrayList<>();
        for (int i = 0; i < arrCountries.length; i++) {
            c = new Country();
            c.setCountryName(arrCountries[i]);
            c.setPrefix(arrMCC[i]);
            c.setcId(arrCountriesIds[i]);

            try {
                // A missing flag asset is only logged, and the country stays in the list without a
                // flag.
                c.setmCountryFlag(Utils.getDrawableFromAssets(this, "flags/" + arrCountryRegions[i] + ".png"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            countries.add(c);

        }

        mCountryAdapter = new CountrySpinnerArrayAdapter(this, R.layout.country_spinner_row, countries);

        bt_phone_verify_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountriesDialog();
            }
        });

        // The stored prefix wins over the device-derived one, and the derived one is used only
        // when the stored value is null or empty.
        setCountryFromPrefix(((prefix == null || prefix.isEmpty()) ? Utils.getPhonePrefix(getActivity()) : prefix));
    }


    private void openCountriesDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle("");
        ab.setAdapter(mCountryAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // whichButton is the row index of the tapped entry in the adapter; setting the
                // prefix text then also triggers InputValidator.
                mCurrentCountry = mCountryAdapter.getCountry(whichButton);
                et_phone_verify_prefix.setText(mCurrentCountry.getPrefix());
                bt_phone_verify_country.setBackground(mCurrentCountry.getCountryFlag());
            }
        });

        ab.show();
    }

    /**
     * Scans every entry without stopping, so if several share the prefix the last match wins. With
     * no match, mCurrentCountry is left as an empty Country and neither the prefix text nor the
     * flag changes. A match sets the text, which through InputValidator replaces mCurrentCountry
     * with the adapter map's entry for that prefix, or null if the map has none.
     */
    public void setCountryFromPrefix(String prefix) {
        mCurrentCountry = new Country();
        for (int i = 0; i < arrCountries.length; i++) {
            if (prefix.equalsIgnoreCase(arrMCC[i])) {
                try {
                    mCurrentCountry.setCountryName(arrCountries[i]);
                    mCurrentCountry.setmCountryFlag(Utils.getDrawableFromAssets(getActivity(), "flags/" + arrCountryRegions[i] + ".png"));
                    mCurrentCountry.setPrefix(arrMCC[i]);
                    mCurrentCountry.setcId(arrCountriesIds[i]);
                    bt_phone_verify_country.setBackground(mCurrentCountry.getCountryFlag());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // show the matched prefix
                et_phone_verify_prefix.setText(mCurrentCountry.getPrefix());
            }
        }
    }


    /**
     * Calls validate only when the text is non-empty, so clearing the prefix keeps the last flag
     * and mCurrentCountry.
     */
    private class InputValidator implements TextWatcher {
        private EditText et;

        InputValidator(EditText editText) {
            et = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                validate(et);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    protected void validate(EditText et) {
        // This does anything only for the prefix field. It looks up the typed prefix in
        // the adapter's map, and an unknown prefix shows the placeholder flag and clears
        // mCurrentCountry.
        if (et.getId() == R.id.et_phone_verify_prefix) {
            // This is if user manually edits the emcc field
            String mcc = et.getText().toString();
            HashMap<String, Country> cMap = mCountryAdapter.getCountriesMap();
            Country country = cMap.get(mcc);
            if (country != null) {
                bt_phone_verify_country.setBackground(country.getCountryFlag());
                mCurrentCountry = country;
            } else {
                bt_phone_verify_country.setBackgroundResource(R.drawable.flag_placeholder);
                mCurrentCountry = null;
            }
        }
    }


    /**
     * If any inserted character is not a digit the whole insertion is dropped, since returning ""
     * replaces it with nothing; returning null keeps the input as typed. Pasting "555-12"
     * therefore inserts nothing, while "55512" goes in as is.
     */
    protected InputFilter phoneFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };


    /**
     * Attached to both fields, but its focus callback does nothing and its editor action only
     * reacts to the phone field.
     */
    private class EmptyTextListener implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
        private EditText et;

        EmptyTextListener(EditText editText) {
            et = editText;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean handled = false;
            // Only the Done action on the phone field is handled, by hiding the keyboard.
            // Returning false lets the system handle every other action.
            if (et.getId() == R.id.et_phone_verify_phone && actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

        }
    }

    /**
     * Reads both fields as they are when submit passes checkFields and builds a new Retrofit
     * client on each call. The progress dialog is stopped on both response and failure.
     */
    private void sendPhoneToServer() {

        Utils.startProgressDialog(this, getString(R.string.general_loading), true);

        PhonePrefix send = new PhonePrefix(this);
        send.postData.phone = et_phone_verify_phone.getText().toString();
        send.postData.prefix = et_phone_verify_prefix.getText().toString();
        // The event key from the intent extra goes with the request and is also handed to the
        // verification screen as "event_id".
        send.eventKey = phoneVerification.eventKey;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // request line only, so the phone number and credentials stay out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        SendPhoneInterface anInterface = retrofit.create(SendPhoneInterface.class);
        Call<ReceiveBase> call = anInterface.send(send);
        call.enqueue(new Callback<ReceiveBase>() {
            @Override
            public void onResponse(Call<ReceiveBase> call, Response<ReceiveBase> response) {
                Utils.stopProgressDialog();
                // Only when Utils.handleServerErrorResponse returns false does the flow move on to
                // code entry; otherwise the user stays here.
                if (!Utils.handleServerErrorResponse(getActivity(), response)) {
                    startActivityForResult(new Intent(getActivity(), ActivityWelcomeCodeVerification.class).putExtra("event_id", send.eventKey), CODE_VERIFICATION);
                }
            }

            @Override
            public void onFailure(Call<ReceiveBase> call, Throwable t) {
                // A network or conversion failure shows the throwable's message under a generic
                // error title, and the user can retry.
                Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), t.getMessage());
                Utils.stopProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of code entry, leaves this screen open so
        // the number can be changed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_VERIFICATION:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Retrofit builds this call against the api_url_v2 base, sending the PhonePrefix object as a
     * Gson-serialised POST body and reading the reply as ReceiveBase.
     */
    interface SendPhoneInterface {
        @POST("user/sendMobileVerificationCode")
        Call<ReceiveBase> send(@Body PhonePrefix sendBase);
    }

}
