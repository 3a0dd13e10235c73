/*
 * Builds the event's "more" list: a profile row, a sharing row when the event allows invites, then
 * the event's own custom pages, shown in a ListView with a footer image. handleListClicks routes a
 * tap on the row's type to a web view, the profile tabs, a fragment-holder activity, a QR scanner
 * or a join request. A join request comes either from an "event" row or from a scanned code
 * returned through onActivityResult. It is posted with Retrofit and, on success, opens the joined
 * event's feed. canScrollVertically overrides FragmentCanVerticallyScroll so callers can ask
 * whether the list can still scroll.
 */
package com.mivono.appyvent.event_feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.common.EventData.Pages;
import com.mivono.appyvent.Objects.network.receive.JoinEventReceived;
import com.mivono.appyvent.Objects.network.send.JoinEvent;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.FragmentSharing;
import com.mivono.appyvent.home.ActivityScanCode;
import com.mivono.appyvent.home.AdapterHomeMain;
import com.mivono.appyvent.my_events.FragmentMyEvents;
import com.mivono.appyvent.profile.ActivityTabsProfile;
import com.mivono.appyvent.utils.ActivityFragmentHolder;
import com.mivono.appyvent.utils.ActivityWebView;
import com.mivono.appyvent.utils.FragmentCanVerticallyScroll;
import com.mivono.appyvent.utils.Utils;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class FragmentMore extends FragmentCanVerticallyScroll {

    /**
     * Read from the "event_data" argument in onCreateView; the click handlers and join flow read
     * its fields.
     */
    private EventData mEventData;
    private ListView lv_event_more;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_event_more, container, false);
        setHasOptionsMenu(true);
        // Read after inflation but before setDataToViews, which needs it to build the rows.
        mEventData = (EventData) getArguments().getSerializable("event_data");

        getViewsIds(v);
        setDataToViews();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    private void handleListClicks(Pages listItem) {

        // A null item comes from the footer: addFooterView(view) registers the footer with null
        // data, so getItemAtPosition returns null for it, and that tap opens the app's website.
        if (listItem == null) {
            Intent intent = new Intent(getActivity(), ActivityWebView.class);
            intent.putExtra("web_url", getString(R.string.general_our_website));
            intent.putExtra("web_title", getString(R.string.info_website_title));
            intent.putExtra("event_color", mEventData.themeColor);
            startActivity(intent);

        } else {

            // A String switch compares with equals, so a null type throws NullPointerException;
            // unknown types fall to default and do nothing.
            switch (listItem.type) {
                case "me":
                    Intent intentProfile = new Intent(getActivity(), ActivityTabsProfile.class);
                    intentProfile.putExtra("event_id", mEventData.eventKey);
                    intentProfile.putExtra("event_color", mEventData.themeColor);
                    // Started from the activity with request code 2000, so the result goes to the
                    // host activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intentProfile, 2000);
                    break;

                case "link":
                case "webview":
                case "custom_page":
                    Intent intentWebview = new Intent(getActivity(), ActivityWebView.class);
                    // action is preferred, and url is used only when action is null or empty.
                    // Example: an empty action with a filled url loads that url.
                    String url = listItem.action;
                    if (TextUtils.isEmpty(url))
                        url = listItem.url;
                    intentWebview.putExtra("web_url", url);
                    intentWebview.putExtra("web_title", listItem.title);
                    intentWebview.putExtra("event_color", mEventData.themeColor);
                    startActivity(intentWebview);
                    break;

                case "share":
                    // Both the share and events rows open ActivityFragmentHolder, passing the
                    // fragment class name, its title and the event as extras.
                    startActivityWithFragment(FragmentSharing.class.getName(), getString(R.string.general_share_friends));
                    break;

                case "events":
                    startActivityWithFragment(FragmentMyEvents.class.getName(), getString(R.string.dashboard_my_events));
                    break;

                case "event":
                    // For an "event" row, the action string is the access code to join.
                    sendJoinEventToServer(listItem.action);
                    break;

                case "qr":
                    Intent scanCodeIntent = new Intent(getActivity(), ActivityScanCode.class);
                    scanCodeIntent.putExtra("qr_only_event", false);
                    // Started through the fragment, so the result arrives in this fragment's
                    // onActivityResult with SCAN_CODE.
                    startActivityForResult(scanCodeIntent, SCAN_CODE);
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    private void setDataToViews() {
        // Row order is fixed: profile first, sharing second when allowed, then custom pages in the
        // order the event holds them.
        ArrayList<Pages> pagesArrayList = new ArrayList<>();

        // Add profile item
        addProfileRow(pagesArrayList);

        // add sharing item
        if (mEventData.allowInvite) {
            addSharingRow(pagesArrayList);
        }

        if (mEventData != null) {
            // The adapter, click listener and footer are attached only when customPages is
            // non-null.
            if (mEventData.customPages != null) {
                pagesArrayList.addAll(mEventData.customPages);
                setListView(pagesArrayList);
            }
        }

    }

    private void startActivityWithFragment(String fragmentPath, String fragmentTitle) {

        Intent intent = new Intent(getActivity(), ActivityFragmentHolder.class);
        // The whole event travels as a Serializable extra, so the hosted fragment can read it.
        intent.putExtra("event_data", mEventData);
        intent.putExtra("fragment", fragmentPath);
        intent.putExtra("fragment_title", fragmentTitle);
        startActivity(intent);
    }

    private ArrayList<Pages> addProfileRow(ArrayList<Pages> pagesArrayList) {

        // Pages is an inner class, so a new EventData serves as its enclosing instance; icon
        // stores the drawable resource id as decimal text.
        Pages pages = new EventData().new Pages();
        pages.title = getString(R.string.more_profile);
        pages.type = "me";
        pages.icon = String.valueOf(R.drawable.ic_tab_item_me);
        pagesArrayList.add(pages);

        return pagesArrayList;
    }

    private ArrayList<Pages> addSharingRow(ArrayList<Pages> pagesArrayList) {
        Pages pages = new EventData().new Pages();
        pages.title = getString(R.string.general_share_friends);
        pages.type = "share";
        pages.icon = String.valueOf(R.drawable.ic_tab_item_invite);
        pagesArrayList.add(pages);

        return pagesArrayList;
    }

    private void setListView(ArrayList<Pages> listButtons) {
        // AdapterHomeMain renders each Pages with R.layout.row_home.
        AdapterHomeMain adapterHome = new AdapterHomeMain(getActivity(), R.layout.row_home, listButtons);
        lv_event_more.setAdapter(adapterHome);
        lv_event_more.setFocusable(false);
        lv_event_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition on the parent accounts for the footer, which a direct index
                // into listButtons would not.
                Pages listItem = (Pages) parent.getItemAtPosition(position);
                handleListClicks(listItem);
            }
        });


        // Add footer; extra bottom padding when opened from home
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because addFooterView attaches it, so layout_* attributes on
        // the footer's root are not applied.
        View footerView = inflater.inflate(R.layout.footer_image, null, false);
        lv_event_more.addFooterView(footerView);
        // Opened from home, the list gets bottom padding of two_way_view_height pixels; otherwise
        // the padding is reset to zero.
        if (mEventData != null && mEventData.isFromHome == true) {

            lv_event_more.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.two_way_view_height));
        } else {
            lv_event_more.setPadding(0, 0, 0, 0);
        }

    }

    private void getViewsIds(View v) {
        lv_event_more = (ListView) v.findViewById(R.id.lv_event_more);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports false until the list view has been looked up in onCreateView.
        return lv_event_more != null && lv_event_more.canScrollVertically(direction);
    }

    private void enterEventFeed(EventData eventData) {

        if (eventData != null) {

            // Cleared so the feed opened here is not treated as launched from home.
            eventData.isFromHome = false;
            Intent intent = new Intent(getActivity(), ActivityEventMain.class);
            intent.putExtra("event_data", eventData);
            startActivity(intent);
        }

    }

    private void sendJoinEventToServer(String accessCode) {

        // The progress dialog stays up until onResponse or onFailure stops it.
        Utils.startProgressDialog(getActivity(), getString(R.string.general_loading), false);

        JoinEvent send = new JoinEvent(getActivity());
        send.postData.accessCode = accessCode;

        // A new OkHttp client and Retrofit instance are built on every call; BASIC logging records
        // only request and response lines.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();


        // Retrofit generates the JoinEventInterface implementation; enqueue runs the request off
        // the main thread, and on Android the callbacks arrive on the main thread.
        JoinEventInterface joinEventApi = retrofit.create(JoinEventInterface.class);
        Call<JoinEventReceived> call = joinEventApi.send(send);
        call.enqueue(new Callback<JoinEventReceived>() {
            @Override
            public void onResponse(Call<JoinEventReceived> call, Response<JoinEventReceived> response) {
                Utils.stopProgressDialog();
                // handleServerErrorResponse returns true when it has already shown an error for
                // this response; only otherwise is the body read.
                boolean show = Utils.handleServerErrorResponse(getActivity(), response);
                if (show == false) {
                    JoinEventReceived eventReceived = response.body();

                    JoinEventReceived.Data mJoinEventReceivedData = eventReceived.data;
                    // A body without data or without an event shows an error alert instead of
                    // opening a feed.
                    if (mJoinEventReceivedData != null && mJoinEventReceivedData.event != null) {
                        enterEventFeed(mJoinEventReceivedData.event);

                    } else {
                        Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), getResources().getString(R.string.general_error_title));
                    }
                }


            }

            @Override
            public void onFailure(Call<JoinEventReceived> call, Throwable t) {
                // Network or conversion failures show the throwable's message in an alert before
                // the dialog is stopped.
                Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), t.getMessage());
                Utils.stopProgressDialog();
            }
        });

    }

    /**
     * Request code for the QR scanner, matched in onActivityResult.
     */
    private static final int SCAN_CODE = 3;

    interface JoinEventInterface {
        /**
         * The path is relative to R.string.api_url_v2, and Gson serialises the JoinEvent body as
         * JSON.
         */
        @POST("event/joinNetwork")
        Call<JoinEventReceived> send(@Body JoinEvent joinEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; for SCAN_CODE, the scanner's "event_id" extra
        // becomes the access code, and a null intent is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCAN_CODE:
                    if (data != null) {
                        String code = data.getStringExtra("event_id");
                        sendJoinEventToServer(code);
                    }
                    break;
            }
        }
    }

}
