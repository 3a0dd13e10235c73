/*
 * Screen where the user types the verification code sent to their phone and submits it. The submit
 * button's background is a TransitionDrawable that checkFields fades between its two layers as the
 * code goes from too short to at least five characters and back. buttonStateFilled records which
 * layer is showing. Submitting posts the code and the event key from the "event_id" extra to
 * user/verifyMobileCode via Retrofit, and a response not flagged as an error returns RESULT_OK and
 * closes the screen. Back and resend both just leave the screen.
 */
package com.mivono.appyvent.welcome;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;
import com.mivono.appyvent.Objects.network.send.PhonePrefix;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Utils;

import me.philio.pinentry.PinEntryView;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ActivityWelcomeCodeVerification extends AppCompatActivity {

    private ImageButton ib_welcome_back;
    private Button bt_welcome_submit, bt_resend_code;
    private PinEntryView pin_code_number;
    private LinearLayout ll_welcome_phone_verify;

    /**
     * True once the button has faded to its filled layer; it keeps checkFields from starting the
     * same transition twice, which would replay the animation.
     */
    private boolean buttonStateFilled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_code_verification);

        // Views must be looked up before handleClicks attaches listeners to them.
        getViewsIds();
        setDataToViews();
        handleClicks();
    }

    /**
     * Returns this for use inside anonymous listeners, where this would mean the listener object.
     */
    private Activity getActivity(){
        return this;
    }

    private void handleClicks(){

        bt_welcome_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkFields(true)){
                    sendCodeToServer();
                }
            }
        });

        ib_welcome_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Resend requests no new code here; it returns to the previous screen just like the back
        // button.
        bt_resend_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pin_code_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passing false updates the button colour while typing without showing the
                // missing-code toast.
                checkFields(false);
            }
        });


        Utils.addKeyboardListener(getActivity(), R.id.rl_welcome_bg, new Utils.KeyboardListener() {
            @Override
            public void onKeyboardChangeState(boolean isKeyboardOpen) {
                // With the keyboard open, the code block sits below the top text. When it closes,
                // BELOW is cleared by anchoring to 0 and CENTER_VERTICAL is set with
                // RelativeLayout.TRUE.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_welcome_phone_verify.getLayoutParams();
                if(isKeyboardOpen) {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_welcome_top);
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
                // Setting the params again makes the view lay itself out with the changed rules;
                // editing the params object alone does not.
                ll_welcome_phone_verify.setLayoutParams(layoutParams);
            }
        });
    }

    private void setDataToViews(){

    }

    private void getViewsIds(){
        ib_welcome_back = (ImageButton) findViewById(R.id.ib_welcome_back);
        bt_welcome_submit = (Button) findViewById(R.id.bt_welcome_submit);
        bt_resend_code = (Button) findViewById(R.id.bt_resend_code);
        pin_code_number = (PinEntryView) findViewById(R.id.pin_code_number);
        ll_welcome_phone_verify = (LinearLayout) findViewById(R.id.ll_welcome_phone_verify);
    }

    /**
     * Returns true when the pin holds at least five characters and keeps the button background in
     * step with that result. Only the submit path passes showError true, so the toast appears on
     * submit and never during typing.
     */
    private boolean checkFields(boolean showError){
        boolean valid = true;
        int errorCounter = 0;

        // Any length of 5 or more passes; 4 characters counts as one error.
        if(pin_code_number.getText().toString().length() < 5){
            errorCounter++;
            if(showError) {
                Toast.makeText(getActivity(), getString(R.string.phone_code_verify_missing), Toast.LENGTH_SHORT).show();
            }
        }

        TransitionDrawable transition = (TransitionDrawable) bt_welcome_submit.getBackground();
        // Example: typing the fifth character with the button empty gives errorCounter 0 and
        // buttonStateFilled false, so a 500 ms fade to the filled layer starts and the flag flips;
        // deleting one character then reverses it.
        if(errorCounter == 0){
            if(!buttonStateFilled) {
                transition.startTransition(500);
                buttonStateFilled = true;
            }
        } else {
            if(buttonStateFilled) {
                transition.reverseTransition(500);
                buttonStateFilled = false;
            }
        }

        if(errorCounter > 0){
            valid = false;
        }
        return valid;
    }


    private void sendCodeToServer(){
        // Shown before the request starts and dismissed in both callbacks, so it closes whether
        // the call succeeds or fails.
        Utils.startProgressDialog(this, getString(R.string.general_loading), true);

        final PhonePrefix send = new PhonePrefix(this);
        send.postData.code = pin_code_number.getText().toString();
        // Null when the starting intent has no event_id extra.
        send.eventKey = getIntent().getStringExtra("event_id");

        // Request line and status only; bodies and headers carry the code and user data
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // Retrofit builds the implementation of SendPhoneInterface, and the Gson converter
        // serialises PhonePrefix into the request body.
        SendPhoneInterface sendInterface = retrofit.create(SendPhoneInterface.class);
        Call<ReceiveBase> call = sendInterface.send(send);
        // enqueue runs the call off the main thread, and on Android Retrofit delivers the
        // callbacks back on it, so views and finish() can be used directly.
        call.enqueue(new Callback<ReceiveBase>() {
            @Override
            public void onResponse(Call<ReceiveBase> call, Response<ReceiveBase> response) {
                Utils.stopProgressDialog();

                // Only a false return from Utils.handleServerErrorResponse sets RESULT_OK and
                // closes the screen; on true the user stays here and can try again.
                if(!Utils.handleServerErrorResponse(getActivity(), response)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ReceiveBase> call, Throwable t) {
                // Network or parse failures show the throwable's message in an alert, and the
                // screen stays open.
                Utils.showAlertView(getActivity(),
                        getResources().getString(R.string.general_error_title),
                        t.getMessage());
                Utils.stopProgressDialog();
            }
        });
    }

    /**
     * The path is relative to api_url_v2, and the whole PhonePrefix object becomes the JSON body.
     */
    interface SendPhoneInterface {
        @POST("user/verifyMobileCode")
        Call<ReceiveBase> send(@Body PhonePrefix send);
    }

}
