/*
 * Shows the signed-in user's events in a searchable sticky-header list, colored for the current
 * event or the app. onCreateView resolves the color, binds views and wires listeners, then starts
 * an asynchronous Retrofit POST. The reply builds an AdapterMyEventsSearch through setDataToList.
 * Until that reply arrives, mAdapter is null, which the search listener checks. Tapping a row
 * sends a local "join_event" broadcast carrying the event's access code rather than opening the
 * event directly.
 */
package com.mivono.appyvent.my_events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.JoinEventReceived;
import com.mivono.appyvent.Objects.network.receive.MyEventsReceived;
import com.mivono.appyvent.Objects.network.send.GetEventsGroups;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.utils.FragmentCanVerticallyScroll;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentMyEvents extends FragmentCanVerticallyScroll
{
    private EventData mEventData;
    private JoinEventReceived.Data mJoinEventReceivedData;
    private MyEventsReceived mMyEventsReceived;
    private static final int PHONE_VERIFY = 1;

    /**
     * Retrofit endpoint relative to api_url_v2; Gson serializes the body and parses the reply.
     */
    private interface GetMyEventsInterface
    {
        @POST("user/getUserEvents")
        Call<MyEventsReceived> send(@Body GetEventsGroups sendObject);
    }

    private StickyListHeadersListView shlv_list;
    private SearchView search;
    RelativeLayout emptyView;
    private AdapterMyEventsSearch mAdapter;
    private SwipeRefreshLayout srl_refresh;
    private int mColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_my_events_search, container, false);

        // Uses the "event_color" argument. A missing arguments bundle, a missing key or an
        // unparsable string throws, and the color falls back to the user's app color.
        try
        {
            mColor = Color.parseColor(getArguments().getString("event_color"));
        }
        catch(Exception e)
        {
            mColor = Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString());
        }

        // Order matters: views must be bound before the later steps use them, and mColor must
        // already be set for setDataToViews and the adapter.
        getViewsIds(rootView);

        setDataToViews();

        handleClicks();

        getMyEventsFromServer();

        return rootView;
    }

    private void handleClicks()
    {
        shlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                 // Acts only when the adapter holds rows; the list maps the tapped position to the
                 // adapter item.
                 if(mAdapter.getCount() > 0)
                {
                    MyEventsReceived.EventNode event = (MyEventsReceived.EventNode) adapterView.getItemAtPosition(position);

                    // The join is handed off through LocalBroadcastManager, and whatever receives
                    // "join_event" handles the access code.
                    Intent i = new Intent("join_event");
                    i.putExtra("invite_popup_event_code", event.access_code);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                }
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {

                if(mAdapter != null)
                {
                    mAdapter.filter(query);
                }

                // Dropping focus after submit ends typing in the search field; returning false
                // leaves the SearchView's default handling in place.
                search.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                if(mAdapter != null)
                {
                    // Filters on every keystroke; an empty string restores the full list with its
                    // two headers.
                    mAdapter.filter(newText);
                }

                return false;
            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction)
    {
        // whether the list can still scroll in the given direction
        return shlv_list != null && shlv_list.canScrollVertically(direction);
    }

    private void setDataToViews()
    {
        // event_data may be absent, so setDataToList checks mEventData for null.
        mEventData = (EventData) getArguments().getSerializable("event_data");

        // Pull-to-refresh is turned off, so only getMyEventsFromServer drives the spinner.
        srl_refresh.setEnabled(false);

        srl_refresh.setColorSchemeColors(mColor, mColor, mColor);

        // Keeps the search field expanded instead of collapsed to an icon.
        search.setIconifiedByDefault(false);
        search.setBackgroundColor(Color.WHITE);
    }

    private void getViewsIds(View v)
    {
        shlv_list = (StickyListHeadersListView) v.findViewById(R.id.list);
        search = (SearchView) v.findViewById(R.id.search);
        emptyView = (RelativeLayout) v.findViewById(R.id.emptyView);
        srl_refresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh);
    }

    private void setDataToList(final MyEventsReceived.MyEvents myEvents)
    {
        // Besides the list's own empty-view handling, the empty view is made visible when both
        // lists are empty.
        shlv_list.setEmptyView(emptyView);
        if (myEvents.past.size() == 0 && myEvents.upcoming.size() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }

        // past becomes the attending list and upcoming the requested list, so upcoming events are
        // listed first under their own header. The adapter also prepends the upcoming rows into
        // myEvents.past itself.
        mAdapter = new AdapterMyEventsSearch(getActivity(), myEvents.past, myEvents.upcoming);
        mAdapter.setColor(mColor);
        shlv_list.setAdapter(mAdapter);

        shlv_list.setBackgroundColor(mColor);

        // Bottom padding is added only when the screen is opened from home with more than two
        // events. For example, 2 past plus 1 upcoming makes 3, which gives padding of
        // two_way_view_height; otherwise the padding is reset to zero.
        if (mEventData != null && mEventData.isFromHome && myEvents.past.size() + myEvents.upcoming.size() > 2)
        {
            shlv_list.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.two_way_view_height));
        }

        else
        {
            shlv_list.setPadding(0, 0, 0, 0);
        }
    }

    private void enterEventFeed(EventData eventData)
    {
        // The EventData passed in is changed in place before it is sent as the event_data extra.
        eventData.isFromHome = false;
        Intent intent = new Intent(getActivity(), ActivityEventMain.class);
        intent.putExtra("event_data", eventData);
        FragmentMyEvents.this.startActivity(intent);
    }

    private void getMyEventsFromServer()
    {
        // Posted so setRefreshing runs after the view is laid out; called directly during
        // onCreateView, the spinner may not appear.
        srl_refresh.post(new Runnable() {
            @Override
            public void run() {
                srl_refresh.setRefreshing(true);
            }
        });

        GetEventsGroups send = new GetEventsGroups(getActivity());
        send.postData.type = "events";

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // In debug builds only, BODY level logs full request and response bodies.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // A new OkHttp client and Retrofit instance are built for every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        GetMyEventsInterface api = retrofit.create(GetMyEventsInterface.class);

        Call<MyEventsReceived> call = api.send(send);

        // Retrofit on Android delivers these callbacks on the main thread, so views can be touched
        // directly.
        call.enqueue(new Callback<MyEventsReceived>()
        {
            @Override
            public void onResponse(Call<MyEventsReceived> call, Response<MyEventsReceived> response)
            {
                srl_refresh.setRefreshing(false);
                // The reply can arrive after the user left the screen; it is then dropped.
                // A false result is treated as success. The body and its data.events are then
                // assumed to be present.
                if(getActivity() != null && !Utils.handleServerErrorResponse(getActivity(), response))
                {
                    mMyEventsReceived = response.body();
                    setDataToList(mMyEventsReceived.data.events);
                }
            }

            @Override
            public void onFailure(Call<MyEventsReceived> call, Throwable t)
            {
                // The alert needs a live activity; the spinner is stopped either way.
                if(getActivity() != null)
                    Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), t.getMessage());
                srl_refresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // Opens the event feed once phone verification returns RESULT_OK. This fragment
                // starts no verification itself, so without a joined event (e.g. the home passing
                // on its own request code 1) there is nothing to open.
                case PHONE_VERIFY:
                    if (mJoinEventReceivedData != null)
                        enterEventFeed(mJoinEventReceivedData.event);
                    break;
            }
        }
    }
}
