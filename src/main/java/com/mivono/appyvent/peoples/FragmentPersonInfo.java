/*
 * Shows one person's profile from ActivityTabsPerson.sPersonReceived.data.profile and fills the
 * contact, social and bio fields. Taps on those fields open mail, a call, the web, a social link
 * or the full photo. The connect button adds or removes a connection through a Retrofit POST to
 * people/updateConnection, using the event key from the host activity's "event_data" extra. The
 * profile's connectionStatus drives both the button's look (handleConnectionStatus) and the action
 * it sends. A successful reply stores the new status, redraws the button and raises
 * FragmentTabsPeoples.sNeedRefresh. onCreateView binds the views, fills them and then attaches
 * listeners, in that order.
 */
package com.mivono.appyvent.peoples;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.ConnectionActionReceived;
import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.Objects.network.send.UpdateConnection;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class FragmentPersonInfo extends Fragment {

    /**
     * Request code matched in onRequestPermissionsResult. A granted result there places a call to
     * the profile's phone number.
     */
    private static final int PERMISSION = 1;

    private CircularImageView iv_connection_image;
    private TextView tv_connection_name;
    private TextView tv_connection_email;
    private TextView tv_connection_phone;
    private TextView tv_connection_web;
    private TextView tv_connection_facebook;
    private TextView tv_connection_twitter;
    private TextView tv_connection_linkedin;
    private LinearLayout ll_connection_info;
    private TextView tv_connection_bio;
    private TextView tv_connection_question;
    private TextView tv_connection_mini_bio;
    private Button bt_connection_connect;

    /**
     * Shared by every click listener. After a successful server reply, its connectionStatus is
     * overwritten with the new status.
     */
    private UserProfile mUserProfile;
    private EventData mEventData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_person, container, false);

        // The person's response must already be stored in ActivityTabsPerson's static field before
        // this fragment is created.
        mUserProfile = ActivityTabsPerson.sPersonReceived.data.profile;
        mEventData = (EventData) getActivity().getIntent().getSerializableExtra("event_data");

        getViewsID(rootView);

        setDataToViews();

        handleClicks();

        return rootView;
    }

    private void handleClicks() {
        tv_connection_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing email makes the tap do nothing. Otherwise the address is
                // passed with the three remaining arguments left empty.
                if (mUserProfile.email != null && !mUserProfile.email.isEmpty()) {
                    Utils.sendEmail(getActivity(), mUserProfile.email, "", "", "");
                }
            }
        });

        tv_connection_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the phone and website fields follow the same rule: a blank value ignores
                // the tap.
                if (mUserProfile.phone != null && !mUserProfile.phone.isEmpty()) {
                    Utils.makeCall(getActivity(),mUserProfile.phone);
                }
            }
        });

        tv_connection_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserProfile.website != null && !mUserProfile.website.isEmpty()) {
                    Utils.openURL(getActivity(), mUserProfile.website);
                }
            }
        });

        tv_connection_linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserProfile.linkedin != null && !mUserProfile.linkedin.isEmpty() && FragmentTabsPeoples.sPeoplesReceived != null) {
                    // Social links replace "{value}" in URL templates from
                    // FragmentTabsPeoples.sPeoplesReceived settings; before the people list was
                    // loaded there is none, and nothing opens. A template "prefix/{value}" with
                    // handle "abc" gives "prefix/abc".
                    Utils.openURL(getActivity(), FragmentTabsPeoples.sPeoplesReceived.data.settings.linkedinPrefix.replace("{value}",mUserProfile.linkedin));
                }
            }
        });

        tv_connection_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserProfile.twitter != null && !mUserProfile.twitter.isEmpty() && FragmentTabsPeoples.sPeoplesReceived != null) {
                    // Twitter and Facebook use their own templates from the same settings,
                    // twitterPrefix and fbPrefix, with the same "{value}" substitution.
                    Utils.openURL(getActivity(), FragmentTabsPeoples.sPeoplesReceived.data.settings.twitterPrefix.replace("{value}",mUserProfile.twitter));
                }
            }
        });

        tv_connection_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserProfile.facebook != null && !mUserProfile.facebook.isEmpty() && FragmentTabsPeoples.sPeoplesReceived != null) {
                    Utils.openURL(getActivity(), FragmentTabsPeoples.sPeoplesReceived.data.settings.fbPrefix.replace("{value}",mUserProfile.facebook));
                }
            }
        });

        bt_connection_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "active" and "pending" both send removeConnection. "notConnected" and "canceled"
                // both send addConnection. Any other status, or none, sends nothing.
                if (mUserProfile.connectionStatus == null) return;
                switch (mUserProfile.connectionStatus) {
                    case "active":
                        sendActionToServer(mUserProfile,"removeConnection");
                        break;
                    case "notConnected":
                        sendActionToServer(mUserProfile,"addConnection");
                        break;
                    case "canceled":
                        sendActionToServer(mUserProfile,"addConnection");
                        break;
                    case "pending":
                        sendActionToServer(mUserProfile,"removeConnection");
                        break;
                }
            }
        });

        iv_connection_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same photo URL is passed as both image arguments.
                Utils.showImageDialog(getActivity(), mUserProfile.profile_photo, mUserProfile.profile_photo);
            }
        });
    }

    private void getViewsID(View v) {
        iv_connection_image = (CircularImageView) v.findViewById(R.id.iv_connection_image);
        tv_connection_name = (TextView) v.findViewById(R.id.tv_connection_name);
        tv_connection_email = (TextView) v.findViewById(R.id.tv_connection_email);
        tv_connection_phone = (TextView) v.findViewById(R.id.tv_connection_phone);
        tv_connection_web = (TextView) v.findViewById(R.id.tv_connection_web);
        tv_connection_facebook = (TextView) v.findViewById(R.id.tv_connection_facebook);
        tv_connection_twitter = (TextView) v.findViewById(R.id.tv_connection_twitter);
        tv_connection_linkedin = (TextView) v.findViewById(R.id.tv_connection_linkedin);
        ll_connection_info = (LinearLayout) v.findViewById(R.id.ll_connection_info);
        tv_connection_bio = (TextView) v.findViewById(R.id.tv_connection_bio);
        tv_connection_question = (TextView) v.findViewById(R.id.tv_connection_question);
        tv_connection_mini_bio = (TextView) v.findViewById(R.id.tv_connection_mini_bio);
        bt_connection_connect = (Button) v.findViewById(R.id.bt_connection_connect);
    }

    private void setDataToViews() {
        // A missing profile closes the host activity, and no field is filled.
        if(mUserProfile == null){
            getActivity().finish();
        }else{
            // Picasso shows the icon drawable while the photo loads. Without a photo URL the image
            // view keeps its layout content.
            if (!TextUtils.isEmpty(mUserProfile.profile_photo)) {
                Picasso.with(getActivity()).load(mUserProfile.profile_photo).placeholder(R.drawable.icon).into(iv_connection_image);
            }

            String name = getName();
            // A blank value keeps the view's existing text and only turns it grey with
            // c_black_40_trans. The fields below follow the same pattern.
            if (!TextUtils.isEmpty(name)) {
                tv_connection_name.setText(name);
            } else {
                tv_connection_name.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            if (!TextUtils.isEmpty(mUserProfile.email)) {
                tv_connection_email.setText(mUserProfile.email);
            } else {
                tv_connection_email.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            if (!TextUtils.isEmpty(mUserProfile.phone)) {
                tv_connection_phone.setText(mUserProfile.phone);
            } else {
                tv_connection_phone.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            if (!TextUtils.isEmpty(mUserProfile.website)) {
                tv_connection_web.setText(mUserProfile.website);
            } else {
                tv_connection_web.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            if (!TextUtils.isEmpty(mUserProfile.facebook)) {
                // The Facebook and LinkedIn rows show the person's name rather than the handle,
                // while Twitter shows "@" followed by the handle.
                tv_connection_facebook.setText(getName());
            } else {
                tv_connection_facebook.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            if (!TextUtils.isEmpty(mUserProfile.twitter)) {
                tv_connection_twitter.setText("@" + mUserProfile.twitter);
            } else {
                tv_connection_twitter.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            if (!TextUtils.isEmpty(mUserProfile.linkedin)) {
                tv_connection_linkedin.setText(getName());
            } else {
                tv_connection_linkedin.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            if (!TextUtils.isEmpty(mUserProfile.bio)) {
                tv_connection_bio.setText(mUserProfile.bio);
            } else {
                tv_connection_bio.setTextColor(getResources().getColor(R.color.c_black_40_trans));
            }

            // The mini bio has no grey fallback; a blank value just leaves the view as it is.
            if (!TextUtils.isEmpty(mUserProfile.minibio)) {
                tv_connection_mini_bio.setText(mUserProfile.minibio);
            }

            // The question text is formatted with the full name. With no name at all, an empty
            // string is inserted.
            tv_connection_question.setText(getString(R.string.connection_connect_question, getName()));

            handleConnectionStatus(mUserProfile.connectionStatus);
        }
    }

    @NonNull
    private String getName() {
        String name = "";

        if (!TextUtils.isEmpty(mUserProfile.first_name)) {
            name = name + mUserProfile.first_name + " ";
        }

        if (!TextUtils.isEmpty(mUserProfile.last_name)) {
            name = name + mUserProfile.last_name;
        }

        return name;
    }

    /**
     * "active" shows the contact block and hides the question. "notConnected", "canceled" and
     * "pending" hide the contact block and show the question; the first two look identical. An
     * empty or unknown status changes nothing, so the previous state stays on screen. This is
     * called both at setup and after a server reply.
     */
    private void handleConnectionStatus(String connectionStatus) {
        if (!TextUtils.isEmpty(connectionStatus)) {
            switch (connectionStatus) {
                case "active":
                    bt_connection_connect.setText(R.string.connection_remove_connection);
                    bt_connection_connect.setTextColor(getResources().getColor(R.color.c_connections_remove));
                    ll_connection_info.setVisibility(View.VISIBLE);
                    tv_connection_question.setVisibility(View.GONE);
                    break;
                case "notConnected":
                    bt_connection_connect.setText(getString(R.string.connection_connect_with, getName()));
                    bt_connection_connect.setTextColor(getResources().getColor(R.color.c_connections_text_yes));
                    ll_connection_info.setVisibility(View.GONE);
                    tv_connection_question.setVisibility(View.VISIBLE);
                    break;
                case "canceled":
                    bt_connection_connect.setText(getString(R.string.connection_connect_with, getName()));
                    bt_connection_connect.setTextColor(getResources().getColor(R.color.c_connections_text_yes));
                    ll_connection_info.setVisibility(View.GONE);
                    tv_connection_question.setVisibility(View.VISIBLE);
                    break;
                case "pending":
                    bt_connection_connect.setText(getString(R.string.connection_cancel_request));
                    bt_connection_connect.setTextColor(getResources().getColor(R.color.c_black_40_trans));
                    ll_connection_info.setVisibility(View.GONE);
                    tv_connection_question.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION:{
                // An empty result array counts as a refusal and shows a toast. A grant dials the
                // profile's phone.
                if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getActivity(), getString(R.string.mcam_permissions_needed), Toast.LENGTH_SHORT).show();
                }else{
                    Utils.makeCall(getActivity(),mUserProfile.phone);
                }
                return;
            }
        }
    }

    private void sendActionToServer(final UserProfile connection, String action){
        // Missing event data or a null key means nothing happens and no message is shown. An empty
        // key shows an alert that uses general_error_title as both its title and its message.
        if(mEventData != null && mEventData.eventKey != null){
            String eventKey = mEventData.eventKey;

            if (TextUtils.isEmpty(eventKey)) {
                Utils.showAlertView(getActivity(), getString(R.string.general_error_title), getString(R.string.general_error_title));
            }else{
                // The progress dialog is stopped in both the response callback and the failure
                // callback.
                Utils.startProgressDialog(getActivity(), getString(R.string.general_loading), true);

                UpdateConnection send = new UpdateConnection(getActivity());
                send.postData.action = action;
                // The target user comes from the profile's userId. The event key is set on the
                // request object itself rather than inside postData, and the message is always
                // sent empty.
                send.postData.toUser = connection.userId;
                send.postData.message = "";
                send.eventKey = mEventData.eventKey;

                // Each press builds its own client. In debug builds only, BODY level logs headers
                // and bodies of both the request and the response.
                HttpLoggingInterceptor logging =  new HttpLoggingInterceptor();
                logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.addInterceptor(logging);

                // The base URL comes from the api_url_v2 string resource. Gson turns the
                // UpdateConnection object into the JSON body and the reply into a
                // ConnectionActionReceived.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.api_url_v2))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient.build())
                        .build();

                UpdateConnectionInterface anInterface = retrofit.create(UpdateConnectionInterface.class);
                Call<ConnectionActionReceived> call = anInterface.send(send);

                // The request runs asynchronously. Retrofit on Android delivers these callbacks on
                // the main thread, which is why they can update views directly.
                call.enqueue(new Callback<ConnectionActionReceived>() {
                    @Override
                    public void onResponse(Call<ConnectionActionReceived> call, @NonNull Response<ConnectionActionReceived> response) {
                        Utils.stopProgressDialog();
                        // The reply can arrive after the user left the screen; it is then dropped.
                        if(getActivity() != null && !Utils.handleServerErrorResponse(getActivity(),response)){
                                // The body is read only when Utils.handleServerErrorResponse
                                // returns false. A reply without data or with an empty status
                                // leaves the UI unchanged and does not set the refresh flag.
                                ConnectionActionReceived body = response.body();
                                if (body.data != null && !TextUtils.isEmpty(body.data.connectionStatus)) {
                                    mUserProfile.connectionStatus = body.data.connectionStatus;
                                    handleConnectionStatus(body.data.connectionStatus);
                                    // The new status is stored on the shared profile before the
                                    // redraw, so the next button press sends the matching action.
                                    FragmentTabsPeoples.sNeedRefresh = true;
                                }
                        }
                    }

                    @Override
                    public void onFailure(Call<ConnectionActionReceived> call, Throwable t) {
                        Utils.stopProgressDialog();
                        // A network failure shows the throwable's message under the general error
                        // title, unless the user left the screen.
                        if (getActivity() != null)
                            Utils.showAlertView(getActivity(), getString(R.string.general_error_title),t.getMessage());
                    }
                });
            }

        }

    }


    /**
     * Retrofit implements this interface at runtime. The path is resolved against the base URL,
     * and the argument is sent as the JSON request body.
     */
    interface UpdateConnectionInterface{
        @POST("people/updateConnection")
        Call<ConnectionActionReceived> send(@Body UpdateConnection send);
    }
}
