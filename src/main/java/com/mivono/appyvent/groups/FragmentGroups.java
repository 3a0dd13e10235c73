/*
 * Shows one list of group events in a searchable grid and turns a tap on a group into a local
 * "join_event" broadcast carrying its access code. onCreateView reads the list from the "type"
 * argument, finds the views, fills the grid and then installs the listeners, in that order because
 * the listeners use the grid, the search view and the adapter. Each change or submit of the search
 * text is passed to AdapterGroups.filter, which narrows what the grid shows.
 */
package com.mivono.appyvent.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.GroupsReceived;
import com.mivono.appyvent.Objects.network.receive.JoinEventReceived;
import com.mivono.appyvent.Objects.network.send.JoinEvent;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityEventMain;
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

public class FragmentGroups extends FragmentCanVerticallyScroll
{
	/**
	 * Stays null when the argument list is null or empty, which is why both search callbacks check
	 * it.
	 */
	private AdapterGroups mAdapter;
	private EventData mEventData;
	private ArrayList<GroupsReceived.EventNode> eventNodeArrayList;
	private SearchView search;
	RelativeLayout emptyView;
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_groups, container, false);
        // Filled by AdapterTabsPagerGroups; it is null when the server reply had no list for this
        // tab.
        eventNodeArrayList = (ArrayList<GroupsReceived.EventNode>)getArguments().getSerializable("type");

		getViewsIds(v);

		setDataToViews();

		handleClicks();

		return v;
	}

    private void handleClicks()
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
				//preventing to click on an empty list
				if (mAdapter.getCount() > 0)
				{
					//get event node from list and send to send broadcast of join request from group
					GroupsReceived.EventNode node = (GroupsReceived.EventNode) parent.getItemAtPosition(position);
					// parent.getItemAtPosition goes through AdapterGroups.getItem, so the position
					// indexes the filtered list: with a query that leaves 2 of 10 groups, position
					// 1 is the second match. Any receiver registered with LocalBroadcastManager
					// for this action gets the node's access code.
					Intent sendIntent = new Intent("join_event");
					sendIntent.putExtra("invite_popup_event_code", node.access_code);
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(sendIntent);
				}
			}
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                if(mAdapter!=null) {
                    mAdapter.filter(query);
                }
                search.clearFocus();
                // Drops focus from the query field, and returning false leaves the SearchView's
                // own submit handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText)
            {
                if(mAdapter!=null) {
                    // Clearing the field restores the full list, because filter treats a
                    // zero-length query as match-all.
                    mAdapter.filter(newText);
                }
                return false;
            }
        });
    }

	private void setDataToViews()
	{
        // Keeps the query field expanded instead of collapsing it to an icon.
        search.setIconifiedByDefault(false);
        search.setBackgroundColor(getResources().getColor(R.color.c_background_list));
		setDataToList();

		//to check if from home screen then add padding to pager
		mEventData = (EventData) getArguments().getSerializable("event_data");
		// Bottom padding of two_way_view_height is added only when an "event_data" argument exists
		// and has isFromHome set; otherwise it is reset to zero.
		if (mEventData != null && mEventData.isFromHome)
			gridView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.two_way_view_height));
		else
			gridView.setPadding(0, 0, 0, 0);
	}

	//get views id to manage them in code
	private void getViewsIds(View v)
	{
		gridView = (GridView) v.findViewById(R.id.list);
		search = (SearchView) v.findViewById(R.id.search);
		emptyView = (RelativeLayout) v.findViewById(R.id.emptyView);
	}

	private void setDataToList()
	{
        // A missing or empty list leaves the grid without an adapter, so taps and searches then do
        // nothing.
        if(eventNodeArrayList!=null && eventNodeArrayList.size()>0)
		{
			mAdapter = new AdapterGroups(getActivity(), eventNodeArrayList);
			gridView.setAdapter(mAdapter);
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Returns false until the grid has been found in onCreateView; after that it asks the grid
		// itself (-1 for up, 1 for down).
		return gridView != null && gridView.canScrollVertically(direction);
	}

	private void sendJoinEventToServer(String accessCode)
	{
		//show progress of loading to server
		Utils.startProgressDialog(getActivity(), getString(R.string.general_loading), false);
		JoinEvent send = new JoinEvent(getActivity());
		send.postData.accessCode = accessCode;

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		httpClient.addInterceptor(logging);

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getString(R.string.api_url_v2))
				.addConverterFactory(GsonConverterFactory.create())
				.client(httpClient.build())
				.build();

		JoinEventInterface anInterface = retrofit.create(JoinEventInterface.class);
		Call<JoinEventReceived> call = anInterface.send(send);

		call.enqueue(new Callback<JoinEventReceived>()
		{
			@Override
			public void onResponse(Call<JoinEventReceived> call, Response<JoinEventReceived> response)
			{
				//response from server stop progress of loading
				Utils.stopProgressDialog();

				if (!Utils.handleServerErrorResponse(getActivity(), response))
				{
					Intent intent = new Intent(getActivity(), ActivityEventMain.class);
					intent.putExtra("event_data", response.body().data.event);
					startActivity(intent);
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(Call<JoinEventReceived> call, Throwable t)
			{
				//error alert view and stop the progress of loading
				Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), t.getMessage());
				Utils.stopProgressDialog();
			}
		});
	}

	//server API endpoint
	public interface JoinEventInterface
	{
		@POST("event/joinNetwork")
		Call<JoinEventReceived> send(@Body JoinEvent send);
	}
}
