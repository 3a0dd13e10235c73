/*
 * Hosts the two group tabs. onCreateView reads the "event_data" argument, colors the system bars
 * and the tab strip, then asks the server for the groups and builds the pager only once the reply
 * arrives. The swipe-refresh spinner serves just as a loading indicator: it is switched on before
 * the request and off in both callbacks. Until a valid reply arrives, mAdapter stays null and
 * getCurrentFragment returns null. When the reply has no myGroups, the pager moves to the
 * allGroups tab after a short delay.
 */
package com.mivono.appyvent.groups;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.GroupsReceived;
import com.mivono.appyvent.Objects.network.send.GetEventsGroups;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.mivono.appyvent.views.PagerSlidingTabStripView;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class FragmentTabsGroups extends Fragment
{
    private ViewPager pager;
	private PagerSlidingTabStripView pager_strip;
    private AdapterTabsPagerGroups mAdapter;
	/**
	 * The child fragment manager from onCreateView, so the tab pages are nested inside this
	 * fragment.
	 */
	private FragmentManager fragmentManager;
	private SwipeRefreshLayout srl_refresh;
    private EventData mEventData;

	private void getViewsID(View v)
	{
        pager = (ViewPager) v.findViewById(R.id.pager_provider);
        pager_strip = (PagerSlidingTabStripView) v.findViewById(R.id.pager_tab_strip);

		srl_refresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh);
	}

	private void setDataToViews()
	{
		//set colors from the event info or user color and set it with new set colors
		int color;
		// Any failure here, whether mEventData or themeColor is null or the string is not a valid
		// color, falls back to the user's app color.
		try
		{
			//set color from event provider
			color = Color.parseColor(mEventData.themeColor);
		}
		catch (Exception e)
		{
			color = Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString());
		}
		setColors(color);

        // The swipe gesture is turned off, so the spinner appears only while getMyEventsFromServer
        // is running.
        srl_refresh.setEnabled(false);
		srl_refresh.setColorSchemeColors(color, color, color);
	}

    //setting the colors of all views
	public void setColors(int color)
	{
        //setting statusbar and navigationbar color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getActivity().getWindow().setNavigationBarColor(color);
			getActivity().getWindow().setStatusBarColor(color);
		}
        // From home, the strip gets a list background with the color on its indicator and text;
        // otherwise the whole strip is filled with the color.
        if(mEventData.isFromHome){
            //setting tabs and colors if its from home screen
            pager_strip.setBackgroundColor(getResources().getColor(R.color.c_background_list));
            pager_strip.setDividerColorResource(R.color.c_line);
            pager_strip.setIndicatorColor(color);
            pager_strip.setTextColor(color);
        }else{
            //setting tabs and colors if its from side menu
            pager_strip.setBackgroundColor(color);

        }
		}

	/**
	 * page is the tab to open, 0 for myGroups and 1 for allGroups, following the index order of
	 * AdapterTabsPagerGroups.
	 */
	private void setViewPagerAdapter(final int page, final GroupsReceived.MyEvents myEventsData)
    {
		//create new tabs adapter
        mAdapter = new AdapterTabsPagerGroups(getActivity(), fragmentManager, myEventsData);
        pager.setAdapter(mAdapter);
        // A limit of 2 covers both tabs, so neither page is destroyed while swiping and each keeps
        // its search filter.
        pager.setOffscreenPageLimit(2);

        //set tabs design
        pager_strip.setViewPager(pager);
		pager_strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

        //setting delay to tabs creation
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				int newPage = page;
				// Opening an empty tab is avoided: with page 0 and a null or empty myGroups,
				// newPage becomes 1.
				if (myEventsData.myGroups == null || myEventsData.myGroups.size() == 0)
					newPage = 1;
				pager.setCurrentItem(newPage, true);
			}
		}, 500);

    }

	/**
	 * null until the server reply has created mAdapter.
	 */
	public Fragment getCurrentFragment()
	{
		// Returns the fragment instance the adapter built for the visible tab, 0 for myGroups and
		// 1 for allGroups.
		return mAdapter == null ? null : mAdapter.getItem(pager.getCurrentItem());
	}

	private void getMyEventsFromServer()
	{
		//start refresh progress
		srl_refresh.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted to the view so that setRefreshing runs after the layout is attached,
				// which lets the spinner show when this is called from onCreateView.
				srl_refresh.setRefreshing(true);
			}
		});
		GetEventsGroups send = new GetEventsGroups(getActivity());
		// Asks user/getUserEvents for the groups listing rather than another kind of event list.
		send.postData.type = "groups";

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// Request and response bodies are logged only in debug builds.
		logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		httpClient.addInterceptor(logging);

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getString(R.string.api_url_v2))
				.addConverterFactory(GsonConverterFactory.create())
				.client(httpClient.build())
				.build();

		GetMyEventsInterface anInterface = retrofit.create(GetMyEventsInterface.class);
		Call<GroupsReceived> call = anInterface.send(send);

		call.enqueue(new Callback<GroupsReceived>()
		{
			@Override
			public void onResponse(Call<GroupsReceived> call, Response<GroupsReceived> response)
			{
				// Stopped before the activity check, so the spinner is cleared even when the reply
				// is dropped.
				srl_refresh.setRefreshing(false);
				// The reply can arrive after the user left the screen; it is then dropped.
				if (getActivity() != null && !Utils.handleServerErrorResponse(getActivity(), response))
				{
					GroupsReceived groupsReceived = response.body();
					// A reply without data.events is treated as an error: an alert is shown and
					// the host activity finishes instead of building an empty pager.
					if (groupsReceived == null || groupsReceived.data == null || groupsReceived.data.events == null)
					{
						Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), getResources().getString(R.string.general_error_default));
						getActivity().finish();
						return;
					}
					// Starts on page 0; setViewPagerAdapter switches to page 1 if myGroups is
					// empty.
					setViewPagerAdapter(0, groupsReceived.data.events);
				}
			}

			@Override
			public void onFailure(Call<GroupsReceived> call, Throwable t)
			{
                //error alert view (unless the user left the screen) and stop the progress of loading
				if (getActivity() != null)
					Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), t.getMessage());

				// Runs whether or not the activity is still present, so the spinner is always
				// stopped.
				srl_refresh.setRefreshing(false);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Stored before the reply arrives, because setViewPagerAdapter passes it to the tabs
		// adapter.
		fragmentManager = getChildFragmentManager();
		View v = inflater.inflate(R.layout.fragment_groups_tabs_main, container, false);
		getViewsID(v);

		mEventData = (EventData) getArguments().getSerializable("event_data");

		// Must come after mEventData is read, since the color choice and setColors both use it.
		setDataToViews();

		// Started last, once every view the callbacks touch has been found.
		getMyEventsFromServer();

		return v;
	}

	//server API endpoint
	public interface GetMyEventsInterface
	{
		/**
		 * Relative to the api_url_v2 base URL; Gson serializes the GetEventsGroups body and parses
		 * the reply into GroupsReceived.
		 */
		@POST("user/getUserEvents")
		Call<GroupsReceived> send(@Body GetEventsGroups send);
	}
}
