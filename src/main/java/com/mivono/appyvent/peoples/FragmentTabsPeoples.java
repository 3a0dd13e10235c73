/*
 * Shows the people of one event in a tabbed pager, with a check-in/check-out button and a profile
 * picture in the options menu. onCreateView takes the event from a push intent or from the
 * fragment arguments. It then binds the views, applies the theme color, wires the button and sets
 * the static sNeedRefresh flag. onResume and onCreateOptionsMenu call getDataFromServer, which
 * POSTs to people/getPeople, stores the reply in the static sPeoplesReceived, and then rebuilds
 * the pager and the check-in button from it. A button tap POSTs people/updateCheckIn and writes
 * the returned myGuest back into that shared reply, and activity results are passed on to the
 * child fragments.
 */
package com.mivono.appyvent.peoples;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.CheckInOutReceived;
import com.mivono.appyvent.Objects.network.receive.PeoplesReceived;
import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.Objects.network.send.ProfileSettingsGet;
import com.mivono.appyvent.Objects.network.send.UpdateConnection;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.profile.ActivityTabsProfile;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.mivono.appyvent.views.PagerSlidingTabStripView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Iterator;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class FragmentTabsPeoples extends Fragment {


    /**
     * Request code for the profile screen; the menu item branch and the image action view both
     * launch it through the activity, so the activity receives the result.
     */
    public static final int PROFILE_QUIT = 2000;
    /**
     * Size in dp of the square profile image in the menu; it is converted to pixels and used for
     * both width and height.
     */
    public static final int PROFILE_IMAGE_SIZE = 55;
    /**
     * Left and right padding in dp around the menu profile image; top and bottom stay 0.
     */
    public static final int PROFILE_IMAGE_PADDING = 5;
    /**
     * The last people reply, shared statically; each getPeople reply replaces it, each check-in
     * reply replaces only its myGuest, and the button click handler reads it.
     */
    public static PeoplesReceived sPeoplesReceived;
    /**
     * Requests one fetch on the next onResume; onCreateView sets it and onResume clears it after
     * fetching.
     */
    public static boolean sNeedRefresh;
    private Button bt_connection_checkin;
    private SwipeRefreshLayout srl_refresh;
    private ViewPager pager;
    private PagerSlidingTabStripView pager_strip;
    private AdapterTabsPagerPeoples mAdapter;
    private EventData mEventData;
    private FragmentManager fragmentManager;
    /**
     * Kept as a field so the loader's target object stays strongly referenced until the bitmap
     * arrives.
     */
    private Target target;

    public FragmentTabsPeoples() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_peoples_tabs_main, container, false);

        fragmentManager = getChildFragmentManager();

        setHasOptionsMenu(true);

        // A push launch carries action "push" and a serialized PushObject under "push"; only the
        // event id, key and theme color are copied into a fresh EventData.
        if ("push".equals(getActivity().getIntent().getAction())) {
            PushObject pushObject = (PushObject) getActivity().getIntent().getSerializableExtra("push");
            mEventData = new EventData();
            mEventData.eventId = pushObject.event_id;
            mEventData.eventKey = pushObject.event_key;
            mEventData.themeColor = pushObject.themeColor;
        } else {
            // Any other launch must supply a serialized EventData under "event_data" in the
            // arguments.
            mEventData = (EventData) getArguments().getSerializable("event_data");
        }


        // Views must be found before setDataToViews colors them and before handleClicks attaches
        // the button listener.
        getViewsID(v);
        setDataToViews();
        handleClicks();


        // Makes the onResume that follows creation start the first fetch.
        sNeedRefresh = true;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (sNeedRefresh) {
            getDataFromServer();
            sNeedRefresh = false;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears items already in the menu so that only the people menu is shown.
        menu.clear();
        inflater.inflate(R.menu.people, menu);

        final MenuItem menu_people_profile = menu.findItem(R.id.menu_people_profile);

        setProfileImage(menu_people_profile);


        // Fetches again each time the options menu is created, whatever sNeedRefresh says, so
        // creation can trigger both this fetch and the one in onResume.
        getDataFromServer();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {

            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.menu_people_profile:
                Intent intent = new Intent(getActivity(), ActivityTabsProfile.class);
                // The event key, not the id, travels under the "event_id" extra.
                intent.putExtra("event_id", mEventData.eventKey);
                intent.putExtra("event_color", mEventData.themeColor);
                getActivity().startActivityForResult(intent, PROFILE_QUIT);
                break;


            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    private void handleClicks() {
        bt_connection_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checked_in value of "1" means the guest is checked in, so a tap sends the
                // opposite action, "checkOut"; any other value sends "checkIn".
                if ("1".equals(sPeoplesReceived.data.myGuest.checked_in)) {
                    sendCheckInOut("checkOut");
                } else {
                    sendCheckInOut("checkIn");
                }
            }
        });
    }

    public void setColors(int color) {
        // Status and navigation bar colors can only be set on API 21 and higher, so older devices
        // keep their system colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(color);
            getActivity().getWindow().setStatusBarColor(color);
        }


        // Opened from home, the strip gets the list background with colored text and indicator;
        // otherwise the whole strip is filled with the theme color.
        if (mEventData.isFromHome) {
            pager_strip.setBackgroundColor(getResources().getColor(R.color.c_background_list));
            pager_strip.setDividerColorResource(R.color.c_line);
            pager_strip.setIndicatorColor(color);
            pager_strip.setTextColor(color);
        } else {
            pager_strip.setBackgroundColor(color);
        }
    }

    private void setDataToViews() {
        int color;

        // Color.parseColor throws for null or malformed input, for example "abc", and then the
        // app-wide color string is used instead; a value like "#RRGGBB" parses directly.
        try {
            color = Color.parseColor(mEventData.themeColor);
        } catch (Exception e) {
            color = Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString());
        }

        setColors(color);
        // Pull-to-refresh is turned off; the layout only shows the spinner while getDataFromServer
        // runs, in the theme color.
        srl_refresh.setEnabled(false);
        srl_refresh.setColorSchemeColors(color, color, color);
    }


    /**
     * Loads the user's image into a target that replaces the menu item with a round image view; on
     * failure or while loading, the callbacks do nothing, so the inflated menu icon stays.
     */
    private void setProfileImage(final MenuItem menu_people_profile) {
        target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The load can finish after the fragment has left its activity, in which case
                // nothing is built.
                if (getActivity() != null) {
                    // Radius 60 is passed for the rounded corners of the loaded bitmap.
                    RoundedBitmapDrawable roundedBitmapDrawable = Utils.getRoundedBitmapDrawable(getActivity(), 60, bitmap);

                    ImageView menuImage = new ImageView(getActivity());
                    menuImage.setImageDrawable(roundedBitmapDrawable);

                    int width = Utils.convertDpToPixel(PROFILE_IMAGE_SIZE, getActivity());
                    // The same width value for both dimensions makes the image view square.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                    menuImage.setLayoutParams(layoutParams);

                    int padding = Utils.convertDpToPixel(PROFILE_IMAGE_PADDING, getActivity());
                    menuImage.setPadding(padding, 0, padding, 0);

                    menu_people_profile.setActionView(menuImage);


                    // An action view takes over the item's clicks, so this listener repeats the
                    // profile launch from onOptionsItemSelected.
                    menu_people_profile.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ActivityTabsProfile.class);
                            intent.putExtra("event_id", mEventData.eventKey);
                            intent.putExtra("event_color", mEventData.themeColor);
                            getActivity().startActivityForResult(intent, PROFILE_QUIT);
                        }
                    });
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };


        Picasso
                .with(getActivity())
                .load(NDUser.getInstance(getActivity()).getImagePath())
                .error(R.drawable.settings_user_placeholder)
                .placeholder(getActivity().getResources().getDrawable(R.drawable.animated_progress))
                .into(target);

    }

    /**
     * Builds a new adapter on every call; an offscreen limit of 2 keeps up to two pages on each
     * side of the current one alive, and the strip is bound once the pager has its adapter.
     */
    private void setViewPagerAdapter(int startPageIndex) {


        if (getActivity() != null) {
            mAdapter = new AdapterTabsPagerPeoples(fragmentManager, getActivity(), mEventData);
            pager.setAdapter(mAdapter);
            pager.setOffscreenPageLimit(2);
            pager.setCurrentItem(startPageIndex, true);
            pager_strip.setViewPager(pager);

            //---------- listener ----------
            pager_strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }


    public Fragment getCurrentFragment() {
        // null until the server reply has created mAdapter
        return mAdapter == null ? null : mAdapter.getItem(pager.getCurrentItem());
    }

    /**
     * Every view used later is looked up here once, so the view fields are null until onCreateView
     * has run.
     */
    private void getViewsID(View v) {

        pager = (ViewPager) v.findViewById(R.id.pager_provider);
        pager_strip = (PagerSlidingTabStripView) v.findViewById(R.id.pager_tab_strip);
        bt_connection_checkin = (Button) v.findViewById(R.id.bt_connection_checkin);

        srl_refresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh);

    }


    /**
     * true shows green with white text and a check icon; false shows white with the connections
     * color and clears any compound drawables.
     */
    private void setCheckInOutButton(boolean checkInOut) {

        if (checkInOut) {

            bt_connection_checkin.setBackgroundResource(R.color.greenColor);
            bt_connection_checkin.setTextColor(Color.WHITE);

            // Two leading spaces are added so the icon can take the place of one of them.
            Spannable wordtoSpan = new SpannableString("  " + getString(R.string.connections_checkin_on));

            // The span covers index 0 to 1, so the check image replaces the first space and the
            // second space separates it from the label.
            wordtoSpan.setSpan(new ImageSpan(getActivity(), R.drawable.check, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bt_connection_checkin.setText(wordtoSpan);

        } else {
            bt_connection_checkin.setText(getString(R.string.connections_checkin_off));
            bt_connection_checkin.setBackgroundColor(Color.WHITE);
            bt_connection_checkin.setTextColor(getResources().getColor(R.color.c_connections_background));
            bt_connection_checkin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    //===============================================================================================================
    //============================================= CONNECTION ======================================================
    //===============================================================================================================

    private void getDataFromServer() {
        // Posted to the view's queue, so the spinner is switched on after the view is laid out
        // rather than right away.
        srl_refresh.post(new Runnable() {
            @Override
            public void run() {
                srl_refresh.setRefreshing(true);
            }
        });

        ProfileSettingsGet send = new ProfileSettingsGet(getActivity());

        // The request body carries the event key that selects which event's people come back.
        send.eventKey = mEventData.eventKey;

        //////  request to server  //////
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // In debug builds only, BODY level logs full request and response bodies.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // A new OkHttp client and Retrofit instance are built per request; endpoint paths are
        // resolved against the api_url_v2 string resource and bodies go through Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        GetProfileInterface anInterface = retrofit.create(GetProfileInterface.class);

        Call<PeoplesReceived> call = anInterface.send(send);
        call.enqueue(new Callback<PeoplesReceived>() {
            @Override
            public void onResponse(Call<PeoplesReceived> call, Response<PeoplesReceived> response) {
                // The reply can arrive after the fragment is detached, and then it is ignored
                // entirely.
                if (getActivity() != null) {
                    srl_refresh.setRefreshing(false);

                    // The helper returns true when it has dealt with an error response, and the
                    // body is then not read.
                    if (Utils.handleServerErrorResponse(getActivity(), response))
                        return; // return if have server error

                    //////  handle response  //////
                    sPeoplesReceived = response.body();

                    // Each reply rebuilds the adapter and returns the pager to the first tab.
                    setViewPagerAdapter(0);
                    setCheckInOutButton("1".equals(sPeoplesReceived.data.myGuest.checked_in));

                    // The event's settings decide whether check-in is offered at all.
                    if (sPeoplesReceived.data.settings.haveCheckIn) {
                        bt_connection_checkin.setVisibility(View.VISIBLE);
                    } else {
                        bt_connection_checkin.setVisibility(View.GONE);
                    }

                    // A "profile_id" extra on the activity intent opens that person's screen once
                    // a userId in allPeople matches it; no match opens nothing, and since the
                    // extra stays on the intent, later replies open it again.
                    String userId = getActivity().getIntent().getStringExtra("profile_id");

                    if (!TextUtils.isEmpty(userId)) {

                        for (UserProfile userProfile : sPeoplesReceived.data.allPeople) {
                            if (userId.equals(userProfile.userId)) {
                                Intent intent = new Intent(getActivity(), ActivityTabsPerson.class);
                                intent.putExtra("event_data", mEventData);
                                intent.putExtra("connection", userProfile);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PeoplesReceived> call, Throwable t) {
                // The spinner is stopped before the detach check here, unlike in onResponse.
                srl_refresh.setRefreshing(false);

                if (getActivity() != null ) {
                    Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), t.getMessage());
                }
            }
        });
    }


    /**
     * Shows a loading dialog, then sends the action string ("checkIn" or "checkOut") with the
     * event key.
     */
    private void sendCheckInOut(String checkInOut) {

        Utils.startProgressDialog(getActivity(), getString(R.string.general_loading), true);

        UpdateConnection send = new UpdateConnection(getActivity());

        send.postData.action = checkInOut;
        send.eventKey = mEventData.eventKey;

        //////  request to server  //////
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        UpdateCheckInInterface anInterface = retrofit.create(UpdateCheckInInterface.class);

        Call<CheckInOutReceived> call = anInterface.send(send);
        call.enqueue(new Callback<CheckInOutReceived>() {
            @Override
            public void onResponse(Call<CheckInOutReceived> call, Response<CheckInOutReceived> response) {
                // The dialog is closed whether or not the fragment is still attached.
                Utils.stopProgressDialog();

                if (getActivity() != null) {
                    if (Utils.handleServerErrorResponse(getActivity(), response))
                        return; // return if have server error

                    //////  handle response  //////

                    sPeoplesReceived.data.myGuest = response.body().data.myGuest;
                    // The button is redrawn from the returned state, not from the action sent, so
                    // it shows what the server reports.
                    setCheckInOutButton("1".equals(response.body().data.myGuest.checked_in));
                }
            }

            @Override
            public void onFailure(Call<CheckInOutReceived> call, Throwable t) {
                Utils.stopProgressDialog();

                if (getActivity() != null) {
                    Utils.showAlertView(getActivity(), getString(R.string.general_error_title), t.getMessage());
                }
            }
        });
    }


    //==============================================================================================
    //============================================= INTERFACES =====================================
    //==============================================================================================

    public interface GetProfileInterface {
        /**
         * Relative paths are resolved against the base URL built in getDataFromServer.
         */
        @POST("people/getPeople")
        Call<PeoplesReceived> send(@Body ProfileSettingsGet body);
    }


    /**
     * Package-private and used by sendCheckInOut alone.
     */
    interface UpdateCheckInInterface {
        /**
         * The endpoint whose reply supplies the updated myGuest for the check-in button.
         */
        @POST("people/updateCheckIn")
        Call<CheckInOutReceived> send(@Body UpdateConnection body);
    }


    //================================================================================================
    //============================================= METHODS ==========================================
    //================================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result on to every non-null fragment held by the child manager, including the
        // pager pages, because the support library's list can contain null entries.
        super.onActivityResult(requestCode, resultCode, data);

        if (fragmentManager != null && fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
