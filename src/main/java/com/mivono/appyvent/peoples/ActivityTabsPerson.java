/*
 * Shows one person's profile as tabbed pages, coloured with the event's theme. onCreate reads the
 * person and event either from a push payload or from the "connection" and "event_data" extras. It
 * then applies the colour to the bars and tab strip and posts the person's user id and event key
 * to the server. The pager adapter is attached only after a successful response, once the body is
 * stored in the static sPersonReceived. The swipe-refresh layout serves only as a loading spinner,
 * and activity results are forwarded to the hosted fragments.
 */
package com.mivono.appyvent.peoples;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.PersonReceived;
import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.Objects.network.send.PersonGet;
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

public class ActivityTabsPerson extends AppCompatActivity
{
    private ViewPager pager;
    private PagerSlidingTabStripView pager_strip;
    private SwipeRefreshLayout srl_refresh;
    private UserProfile mPerson;
    private EventData mEventData;

    /**
     * Holds the last profile loaded successfully; being static, it outlives this instance, stays
     * null until the first successful response and is replaced by each later one.
     */
    public static PersonReceived sPersonReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_tabs_main);
        getViewsID();

        // A push launch carries only ids, so only userId and eventKey are filled in from the
        // payload; every other field of the profile and event keeps its default.
        if("push".equals(getIntent().getAction()))
        {
            PushObject pushObject = (PushObject) getIntent().getSerializableExtra("push");
            mPerson = new UserProfile();
            mPerson.userId = pushObject.item_id;
            mEventData = new EventData();
            mEventData.eventKey = pushObject.event_key;
            // Writes the built event back into the intent, so anything that later reads the
            // intent's "event_data" finds it just as in the non-push path.
            getIntent().putExtra("event_data", mEventData);
        }
        else
        {
            mPerson = (UserProfile) getIntent().getSerializableExtra("connection");
            mEventData = (EventData) getIntent().getSerializableExtra("event_data");
        }

        // Must follow getViewsID, because it touches the tab strip and refresh layout, and must
        // precede the request, whose spinner it colours.
        setDataToViews();
        getPersonFromServer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                handled = true;
                break;
            }
            default:
            {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Set action bar colors & theme
     *
     * @param color Color
     */
    public void setActionBar(int color)
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.home_tab_people);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        // Navigation and status bar colours can only be set from Lollipop (API 21) on; older
        // devices get only the action bar and strip coloured.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setNavigationBarColor(color);
            window.setStatusBarColor(color);
        }
        pager_strip.setBackgroundColor(color);
    }

    /**
     * Set up the View Pager Adapter
     *
     * @param page Page index
     */
    private void setViewPagerAdapter(int page)
    {
        AdapterTabsPagerPerson adapter = new AdapterTabsPagerPerson(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not rebuild their fragments.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(page, true);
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
    }

    /**
     * Set all views ID
     */
    private void getViewsID()
    {
        pager = findViewById(R.id.pager_provider);
        pager_strip = findViewById(R.id.pager_tab_strip);
        srl_refresh = findViewById(R.id.srl_refresh);
    }

    /**
     * Set all data to the views
     */
    private void setDataToViews()
    {
        int colors;
        try
        {
            // Any failure falls back to the app colour: "#FF5722" parses, but a malformed string
            // like "abc", a missing value or a null mEventData throws and is caught below.
            colors = Color.parseColor(mEventData.themeColor);
        } catch (Exception e)
        {
            colors = Color.parseColor(NDUser.getInstance(this).getAppColorString());
        }

        setActionBar(colors);

        // Pull-to-refresh is disabled; the layout only shows the spinner that getPersonFromServer
        // turns on and off.
        srl_refresh.setEnabled(false);
        srl_refresh.setColorSchemeColors(colors, colors, colors);
    }

    /**
     * Get a reference to the current Activity
     *
     * @return Activity
     */
    private Activity getActivity()
    {
        return this;
    }

    /**
     * Get the specific person from server
     */
    private void getPersonFromServer()
    {
        // Posted so the spinner is turned on after the layout is attached; calling it directly
        // during onCreate may not show it.
        srl_refresh.post(new Runnable()
        {
            public void run()
            {
                srl_refresh.setRefreshing(true);
            }
        });

        PersonGet send = new PersonGet(this);
        send.postData.userId = mPerson.userId;
        send.eventKey = mEventData.eventKey;

        // Each request builds its own client and Retrofit instance; in debug builds
        // only, BODY level logs full request and response bodies.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        GetPersonInterface anInterface = retrofit.create(GetPersonInterface.class);
        Call<PersonReceived> call = anInterface.send(send);
        // Runs asynchronously; Retrofit on Android delivers these callbacks on the main thread, so
        // views can be changed inside them.
        call.enqueue(new Callback<PersonReceived>()
        {
            @Override
            public void onResponse(Call<PersonReceived> call, Response<PersonReceived> response)
            {
                srl_refresh.setRefreshing(false);
                // The body is stored and the pager built only when the helper returns false;
                // otherwise the pager is left without an adapter.
                if(!Utils.handleServerErrorResponse(getActivity(), response))
                {
                    sPersonReceived = response.body();
                    setViewPagerAdapter(0);
                }
            }

            @Override
            public void onFailure(Call<PersonReceived> call, Throwable t)
            {
                Utils.showAlertView(ActivityTabsPerson.this, getResources().getString(R.string.general_error_title), t.getMessage());
                srl_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Retrofit turns this into a POST to "user/getUserProfile", relative to api_url_v2, with the
     * PersonGet serialized as the JSON body by Gson.
     */
    public interface GetPersonInterface
    {
        @POST("user/getUserProfile")
        Call<PersonReceived> send(@Body PersonGet send);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to each non-null fragment whatever the request code, so each fragment
        // must check the code itself to know whether it is the one concerned.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if(fragment != null)
            {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
