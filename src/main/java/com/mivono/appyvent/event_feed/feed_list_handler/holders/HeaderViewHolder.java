/*
 * Binds the header row of a feed for an event or a group: title, date and location or a short
 * description, a cover image sized to the screen width, and a spinner for the member's status.
 * handleData fills the views and installs a touch listener and an item-selected listener on the
 * spinner. The spinnerTouched flag separates user picks from programmatic selections, so only a
 * user pick of position 1 or 2 posts an update through Retrofit. The server reply, or a failure,
 * goes back into setStatusSelection, which resets the selection and background. mContext and
 * mEventData are shared between handleData, the listeners and the network callback.
 */
package com.mivono.appyvent.event_feed.feed_list_handler.holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.MemberStatusReceived;
import com.mivono.appyvent.Objects.network.send.UpdateEventStatus;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Const;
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

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private ImageView iv_my_event_image;
    private TextView tv_my_event_title;
    private TextView tv_my_event_date;
    private TextView tv_my_event_location;
    private TextView tv_my_event_short_description;
    /**
     * Assigned once in the constructor; handleData and setStatusSelection use this instance's
     * spinner, not the holder argument's.
     */
    private final Spinner sp_feed_join;
    /** The spinner's background from the layout: the pending status shows it. */
    private final Drawable mPendingBackground;
    private Activity mContext;
    private EventData mEventData;
    /**
     * Set by the touch listener before the resulting selection callback, and cleared by that
     * callback and by setStatusSelection, so selections made in code never post an update.
     */
    private boolean spinnerTouched = false;
    /**
     * True only between choosing position 1 or 2 and posting that choice.
     */
    private boolean sendData;

    /**
     * These strings are sent as updateType and updateValue; the event status values are also
     * matched against memberStatus.
     */
    private static final String TYPE_SEND_EVENT = "updateEventStatus";
    private static final String TYPE_SEND_GROUP = "updateGroupStatus";

    private static final String STATUS_EVENT_PENDING = "pending";
    private static final String STATUS_EVENT_ATTENDING = "attending";
    private static final String STATUS_EVENT_NOT_ATTENDING = "notattending";
    private static final String STATUS_EVENT_REQUIRE_ATTENTION = "require_attention";

    private static final String STATUS_GROUP_JOIN = "joinGroup";
    private static final String STATUS_GROUP_LEAVE = "leaveGroup";

    public HeaderViewHolder(View v) {
        super(v);
        iv_my_event_image = (ImageView) v.findViewById(R.id.iv_my_event_image);
        tv_my_event_title = (TextView) v.findViewById(R.id.tv_my_event_title);
        tv_my_event_date = (TextView) v.findViewById(R.id.tv_my_event_date);
        tv_my_event_location = (TextView) v.findViewById(R.id.tv_my_event_location);
        tv_my_event_short_description = (TextView) v.findViewById(R.id.tv_my_event_short_description);
        sp_feed_join = (Spinner) v.findViewById(R.id.sp_feed_join);
        // Captured before any status colouring replaces the background, so setStatusSelection can
        // restore it.
        mPendingBackground = sp_feed_join.getBackground();
    }

    /**
     * Text and visibility are written through holder, while the spinner, mContext and mEventData
     * belong to this instance.
     */
    public void handleData(final Activity context, final EventData eventData, HeaderViewHolder holder) {
        mContext = context;
        mEventData = eventData;
        // eventType must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (eventData.eventType) {
            case "event":
                holder.tv_my_event_date.setText(Utils.convertDateToString(eventData.eventDate));

                // An address equal to "0" is not written, so the location view keeps whatever text
                // it already had.
                if (!"0".equals(eventData.eventAddress)) {

                    holder.tv_my_event_location.setText(eventData.eventAddress);
                }

                holder.tv_my_event_date.setVisibility(View.VISIBLE);
                holder.tv_my_event_location.setVisibility(View.VISIBLE);
                holder.tv_my_event_short_description.setVisibility(View.GONE);
                holder.sp_feed_join.setVisibility(View.VISIBLE);

                break;
            case "group":
                holder.tv_my_event_short_description.setText(eventData.eventShortDesc);

                holder.tv_my_event_date.setVisibility(View.GONE);
                holder.tv_my_event_location.setVisibility(View.GONE);
                holder.tv_my_event_short_description.setVisibility(View.VISIBLE);
                holder.sp_feed_join.setVisibility(View.VISIBLE);

                break;

            // Any other type shows the description and hides the spinner.
            default:
                holder.tv_my_event_short_description.setText(eventData.eventShortDesc);

                holder.tv_my_event_date.setVisibility(View.GONE);
                holder.tv_my_event_location.setVisibility(View.GONE);
                holder.tv_my_event_short_description.setVisibility(View.VISIBLE);
                holder.sp_feed_join.setVisibility(View.GONE);

                break;

        }
        holder.tv_my_event_title.setText(eventData.eventName);

        Picasso.with(context).load(eventData.eventImage).placeholder(context.getResources().getDrawable(R.drawable.animated_progress)).into(holder.iv_my_event_image);

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Height is the screen width times COVER_IMAGE_RATIO, truncated: with a ratio of 0.5 and a
        // width of 1080 px it would be 540.
        int height = ((int) (width * Const.COVER_IMAGE_RATIO)); //convert to scale

        // New RelativeLayout params carry no layout rules, so any positioning rules from the XML
        // for this image are replaced.
        holder.iv_my_event_image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));


        String[] spinnerArray;
        switch (mEventData.eventType) {
            case "event":
                spinnerArray = mContext.getResources().getStringArray(R.array.event_member_status_selection);
                break;
            case "group":
                spinnerArray = mContext.getResources().getStringArray(R.array.group_member_status_selection);
                break;
            // The event choices are still loaded for other types, although the spinner is hidden
            // for them.
            default:
                spinnerArray = mContext.getResources().getStringArray(R.array.event_member_status_selection);
                break;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_feed_join.setAdapter(spinnerArrayAdapter);
        // The adapter must be set first so positions 0 to 2 exist; this selection may fire
        // onItemSelected with spinnerTouched false.
        setStatusSelection(eventData.memberStatus);
        // Returning false lets the spinner handle the touch as well, so the dropdown still opens
        // after the flag is set.
        sp_feed_join.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerTouched = true;
                return false;
            }
        });


        // Child 0 is the spinner's displayed item view; it is restyled on every selection and its
        // text replaced with the "selected" wording.
        sp_feed_join.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(mContext.getResources().getColor(R.color.welcome_text));
                ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ((TextView) parent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                // Position 1 shows index 0 of the selected array and position 2 shows index 1;
                // position 0 shows the pending string. For other types the adapter text stays.
                switch (mEventData.eventType) {
                    case "event":
                        String[] selectedArray = mContext.getResources().getStringArray(R.array.event_member_status_selected);

                        switch (position) {
                            case 1:
                                ((TextView) parent.getChildAt(0)).setText(selectedArray[0]);
                                break;
                            case 2:
                                ((TextView) parent.getChildAt(0)).setText(selectedArray[1]);
                                break;
                            default:
                                ((TextView) parent.getChildAt(0)).setText(R.string.member_status_event_pending);
                                break;
                        }
                        break;
                    case "group":
                        String[] groupSelectedArray = mContext.getResources().getStringArray(R.array.group_member_status_selected);

                        switch (position) {
                            case 1:
                                ((TextView) parent.getChildAt(0)).setText(groupSelectedArray[0]);
                                break;
                            case 2:
                                ((TextView) parent.getChildAt(0)).setText(groupSelectedArray[1]);
                                break;
                            default:
                                ((TextView) parent.getChildAt(0)).setText(R.string.member_status_group_pending);
                                break;
                        }
                        break;
                }
                // A selection not caused by a touch posts nothing. Unless the stored status is
                // attending or notattending, the pending text is shown; group statuses are checked
                // against these same event values.
                if (!spinnerTouched) {
                    if (!STATUS_EVENT_ATTENDING.equals(eventData.memberStatus) && !STATUS_EVENT_NOT_ATTENDING.equals(eventData.memberStatus)) {
                        switch (mEventData.eventType) {
                            case "event":
                                ((TextView) parent.getChildAt(0)).setText(R.string.member_status_event_pending);
                                break;
                            case "group":
                                ((TextView) parent.getChildAt(0)).setText(R.string.member_status_group_pending);
                                break;
                        }
                    }
                } else {
                    // The flag is cleared first, so the selection that setStatusSelection makes
                    // after the reply is not taken as a user pick.
                    spinnerTouched = false;
                    // UpdateData is an inner class and needs an outer UpdateEventStatus;
                    // sendUpdateStatus builds a separate outer object for the request.
                    UpdateEventStatus.UpdateData postData = new UpdateEventStatus(context).new UpdateData();
                    switch (mEventData.eventType) {
                        case "event":
                            postData.updateType = TYPE_SEND_EVENT;
                            // Position 0 sets no value and leaves sendData false, so picking
                            // pending posts nothing; an unknown eventType posts nothing either.
                            switch (position) {
                                case 1:
                                    sendData = true;
                                    postData.updateValue = STATUS_EVENT_ATTENDING;
                                    break;
                                case 2:
                                    sendData = true;
                                    postData.updateValue = STATUS_EVENT_NOT_ATTENDING;
                                    break;
                            }
                            break;
                        case "group":
                            postData.updateType = TYPE_SEND_GROUP;
                            switch (position) {
                                case 1:
                                    sendData = true;
                                    postData.updateValue = STATUS_GROUP_JOIN;
                                    break;
                                case 2:
                                    sendData = true;
                                    postData.updateValue = STATUS_GROUP_LEAVE;
                                    break;
                            }
                            break;
                    }
                    if (sendData) {
                        sendUpdateStatus(postData);
                        // Cleared after posting so the next selection starts without a pending
                        // send.
                        sendData = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Null, empty, pending and any unlisted value all select position 0 and give back the layout's
     * background. Only attending (1, green) and notattending (2, red) colour it.
     */
    private void setStatusSelection(String memberStatus) {
        sp_feed_join.setBackground(mPendingBackground);
        if (TextUtils.isEmpty(memberStatus)) {
            sp_feed_join.setSelection(0);
            spinnerTouched = false;
        } else {
            switch (memberStatus) {
                case STATUS_EVENT_PENDING:
                    sp_feed_join.setSelection(0);
                    spinnerTouched = false;
                    break;
                case STATUS_EVENT_ATTENDING:
                    sp_feed_join.setSelection(1);
                    sp_feed_join.setBackgroundResource(R.drawable.shape_oval_green_trans);
                    spinnerTouched = false;
                    break;
                case STATUS_EVENT_NOT_ATTENDING:
                    sp_feed_join.setSelection(2);
                    sp_feed_join.setBackgroundResource(R.drawable.shape_oval_red_trans);
                    spinnerTouched = false;
                    break;
                default:
                    sp_feed_join.setSelection(0);
                    spinnerTouched = false;
                    break;
            }
        }
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call. The body is logged only in
     * debug builds, and the base URL comes from the api_url_v2 string resource with
     * event/updateMemberStatus appended.
     */
    private void sendUpdateStatus(final UpdateEventStatus.UpdateData postData) {
        UpdateEventStatus updateEventStatus = new UpdateEventStatus(mContext);
        updateEventStatus.postData = postData;
        updateEventStatus.eventKey = mEventData.eventKey;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mContext.getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        UpdateStatusInterface anInterface = retrofit.create(UpdateStatusInterface.class);
        Call<MemberStatusReceived> call = anInterface.send(updateEventStatus);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, where the spinner can be updated.
        call.enqueue(new Callback<MemberStatusReceived>() {
            @Override
            public void onResponse(Call<MemberStatusReceived> call, Response<MemberStatusReceived> response) {
                // A server error, as judged by handleServerErrorResponse, resets the spinner to
                // pending. Otherwise the reply's updateValue becomes the stored status:
                // "attending" selects position 1 with the green background.
                if (Utils.handleServerErrorResponse(mContext, response)) {
                    setStatusSelection(STATUS_EVENT_PENDING);
                } else {
                    mEventData.memberStatus = response.body().data.updateValue;
                    setStatusSelection(mEventData.memberStatus);
                }
            }

            @Override
            public void onFailure(Call<MemberStatusReceived> call, Throwable t) {
                // A network failure shows the throwable's message in an alert and resets the
                // spinner to pending.
                Utils.showAlertView(mContext, mContext.getString(R.string.general_error_title), t.getMessage());
                setStatusSelection(STATUS_EVENT_PENDING);
            }
        });
    }

    /**
     * Retrofit turns this interface into a POST whose body is UpdateEventStatus, serialized to
     * JSON by the Gson converter; the reply is parsed as MemberStatusReceived.
     */
    interface UpdateStatusInterface {

        @POST("event/updateMemberStatus")
        Call<MemberStatusReceived> send(@Body UpdateEventStatus updateEventStatus);
    }
}
