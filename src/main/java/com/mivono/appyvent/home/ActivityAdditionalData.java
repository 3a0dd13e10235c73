/*
 * Collects a recruitment date and a birth date through date picker dialogs and posts both to the
 * server. Tapping either text view opens a DatePickerFragment bound to that view, and its callback
 * stores the picked string in mRecruitmentDate or mBirthdayDate. onSave runs save(), which flags
 * any missing date on its view and sends a request only when both are set. A successful response
 * clears the user's show-additional-popup flag and closes the screen. The back key is swallowed,
 * so that path is the shown way out.
 */
package com.mivono.appyvent.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;
import com.mivono.appyvent.Objects.network.send.AdditionalDataSave;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.DatePickerFragment;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Activity for enter additional data of user popup or view
 */
public class ActivityAdditionalData extends AppCompatActivity {

    /**
     * Tapping either view opens its date picker, and save() marks the same view with an error
     * while its date is still missing.
     */
    private TextView tv_recruitment_date, tv_birth_date;
    /**
     * Picked date strings; they stay null until a picker callback fires, and save() checks and
     * sends these values, not the views' text.
     */
    private String mRecruitmentDate, mBirthdayDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_info);

        getViewsID();
        setDataToViews();
    }

    /**
     * Event called on Save click
     *
     * @param view The view
     */
    public void onSave(View view) {
        save();
    }

    /**
     * Does not call super, so the back key never closes this screen; in the shown code it closes
     * only after the server accepts the save.
     */
    @Override
    public void onBackPressed() {
        // nothing to do

    }

    /**
     * Returns this so the anonymous Retrofit callback, where this refers to the callback, can hand
     * the activity to Utils.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Save record to server
     */
    private void save() {

        // Both fields are checked before deciding, so a user who left both empty sees both errors
        // at once; two missing dates give errCount 2 and nothing is sent.
        int errCount = 0;

        if (Utils.isEmpty(mRecruitmentDate)) {
            // The view's hint is passed into the required_field message, so the error names the
            // field as the layout labels it.
            tv_recruitment_date.setError(getString(R.string.required_field, tv_recruitment_date.getHint().toString()));
            errCount++;
        }

        if (Utils.isEmpty(mBirthdayDate)) {
            tv_birth_date.setError(getString(R.string.required_field, tv_birth_date.getHint().toString()));
            errCount++;
        }


        if (errCount <= 0) {
            // The progress dialog stays up until one of the two callbacks below stops it.
            Utils.startProgressDialog(this, getString(R.string.general_loading), false);

            // --- create object to send ---
            AdditionalDataSave objectSend = new AdditionalDataSave(this);
            objectSend.additionalData.recruitmentDate = mRecruitmentDate;
            objectSend.additionalData.birthday = mBirthdayDate;

            // logging
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // In debug builds only, BODY level logs the full request and response bodies,
            // including both dates.
            logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            // A fresh client and Retrofit instance are built on every save attempt.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);


            // The relative path in the @POST annotation below is resolved against this base URL
            // from the string resources.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.api_url_v2))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();

            AdditionalDataSaveInterface service = retrofit.create(AdditionalDataSaveInterface.class);

            Call<ReceiveBase> call = service.send(objectSend);
            // enqueue sends asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, so they may touch views and finish the activity.
            call.enqueue(new Callback<ReceiveBase>() {

                @Override
                public void onResponse(final Call<ReceiveBase> call, final Response<ReceiveBase> response) {

                    Utils.stopProgressDialog();

                    // A false result from handleServerErrorResponse is treated as success: the
                    // flag that shows the additional-data popup is cleared so it does not appear
                    // again, and the screen closes. On true the screen stays open.
                    if (!Utils.handleServerErrorResponse(getActivity(), response)) {
                        NDUser.getInstance(ActivityAdditionalData.this).setShowAdditionalPopup(false);
                        finish();
                    }

                }

                @Override
                public void onFailure(final Call<ReceiveBase> call, final Throwable t) {
                    Utils.stopProgressDialog();
                    // Network or conversion failures show the throwable's message and leave the
                    // screen open, so the user can press Save again.
                    Utils.showAlertView(ActivityAdditionalData.this, getResources().getString(R.string.general_error_title), t.getMessage());

                }
            });

        }

    }

    /**
     * Retrofit builds the implementation at runtime, and the Gson converter serializes the request
     * object to JSON.
     */
    interface AdditionalDataSaveInterface {
        @POST("user/updateAdditionalData")
        Call<ReceiveBase> send(
                @Body AdditionalDataSave objectReq);
    }

    private void getViewsID() {

        tv_recruitment_date = (TextView) findViewById(R.id.tv_recruitment_date);
        tv_birth_date = (TextView) findViewById(R.id.tv_birth_date);
    }


    private void setDataToViews() {

        // Each tap creates a new picker bound to the tapped view; only its listener updates the
        // stored date that save() reads.
        tv_recruitment_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment(tv_recruitment_date, new DatePickerFragment.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        mRecruitmentDate = date;
                    }
                });
                newFragment.show(getSupportFragmentManager(), "datepicker");
            }
        });

        tv_birth_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment(tv_birth_date, -12, new DatePickerFragment.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        mBirthdayDate = date;
                    }
                });
                newFragment.show(getSupportFragmentManager(), "datepicker");
            }
        });

    }

}
