/*
 * Drives the app's home screen. Logged-out users go to the welcome flow; for everyone else it
 * renders a home configuration from the server, first from a cached copy and then from a fresh
 * fetch, and builds the header, tab strip and default content fragment from it. Tabs swap
 * fragments inside one container through displayFragment, while a collapsing header fades the logo
 * and the event code panel as content scrolls. Event codes from the search field, QR scans, push
 * intents, deep links, broadcasts and child screens all go through sendJoinEventToServer, which
 * leads to phone verification, a sub-label switch or the event feed. mAppSettings and mAppData
 * stay null until a configuration is handled.
 */
package com.mivono.appyvent.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.BranchIoObject;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.common.SendBase;
import com.mivono.appyvent.Objects.network.receive.AppLaunchReceived;
import com.mivono.appyvent.Objects.network.receive.JoinEventReceived;
import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.Objects.network.receive.SettingButtonsShow;
import com.mivono.appyvent.Objects.network.send.JoinEvent;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.createEvent.ActivityCreateEventTabs;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.event_feed.FragmentEventFeed;
import com.mivono.appyvent.event_feed.FragmentInbox;
import com.mivono.appyvent.event_feed.FragmentMore;
import com.mivono.appyvent.groups.FragmentTabsGroups;
import com.mivono.appyvent.my_events.FragmentMyEvents;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.mivono.appyvent.profile.ActivityTabsProfile;
import com.mivono.appyvent.utils.ActivityFragmentHolder;
import com.mivono.appyvent.utils.ActivityWebView;
import com.mivono.appyvent.utils.FragmentCanVerticallyScroll;
import com.mivono.appyvent.utils.FragmentWebView;
import com.mivono.appyvent.utils.LocaleHelper;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.mivono.appyvent.welcome.ActivityWelcomeMain;
import com.mivono.appyvent.welcome.ActivityWelcomePhoneVerification;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Holds one instance of each content fragment for the life of the activity, so switching tabs
 * reuses them rather than creating new ones; mCurrentFragment points at whichever one
 * displayFragment last selected.
 */
public class ActivityHomeMain extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values, so each must stay distinct.
     */
    private static final int MY_EVENTS = 1;
    private static final int PROFILE_QUIT = 2000;
    private static final int SCAN_CODE = 7;
    private static final int CREATE_EVENT = 4;
    public static final int INVITE_POPUP = 5;
    private static final int PHONE_VERIFY = 6;
    /**
     * Milliseconds to wait after an app launch response before broadcasting "finish_activity".
     */
    private static final int DELAY_LOAD = 3000;

    /**
     * Set by displayFragment even when its transaction fails; the scroll delegate reads it to
     * decide which fragment answers canScrollVertically.
     */
    private Fragment mCurrentFragment;
    FragmentEventFeed eventFeedFragment = new FragmentEventFeed();
    FragmentInbox inboxFragment = new FragmentInbox();
    FragmentMyEvents eventsFragment = new FragmentMyEvents();
    FragmentTabsPeoples peoplesTabsFragment = new FragmentTabsPeoples();
    FragmentTabsGroups groupsTabsFragment = new FragmentTabsGroups();
    FragmentMore moreFragment = new FragmentMore();
    FragmentWebView webViewFragment = new FragmentWebView();

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private ImageView iv_home_logo;
    private ImageView iv_home_hider;
    private RelativeLayout rl_home_header;
    private RelativeLayout rl_home_code;
    private SearchView swv_home_code;
    private Button bt_home_scan;
    private Button bt_home_send;
    private ImageButton ib_home_exit_sub_label;
    private TwoWayView twv_tab_home;
    private FloatingActionButton fam_feed_menu;
    private FloatingActionButton fab_feed_item_picture;
    private FloatingActionButton fab_feed_item_video;
    private FloatingActionButton fab_feed_item_post;
    private RelativeLayout rl_fab_feed_holder;
    /**
     * Kept in a field because Picasso holds Target callbacks only weakly; a local Target could be
     * collected before the logo finishes loading.
     */
    private Target logoTarget;
    /**
     * True while the item FABs are fanned out; the main FAB click toggles between showFABMenu and
     * closeFABMenu by it.
     */
    private boolean isFABOpen;
    /**
     * Null until handleServerResponse runs; tab, fragment and FAB code reads the theme color and
     * default event key from it.
     */
    private AppLaunchReceived.HomeSettings mAppSettings;
    private AppLaunchReceived.Data mAppData;
    /**
     * Join response kept across the phone verification screen so onActivityResult can open its
     * event once verification returns OK; it is saved in the instance state so a recreated
     * activity still has it.
     */
    private JoinEventReceived.Data mJoinEventReceivedData;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the event being joined while the phone verification screen is open
        if (savedInstanceState != null) {
            // Restores the join data written by onSaveInstanceState, needed when PHONE_VERIFY
            // returns to a recreated activity.
            mJoinEventReceivedData = (JoinEventReceived.Data) savedInstanceState.getSerializable("join_event_data");
        }

        // A value of 0 means no remembered login; the activity then finishes and opens the welcome
        // flow without inflating any layout, so none of the view fields are set in that case.
        final int shouldLogin = NDUser.getInstance(this).getAutoLogin();

        if (shouldLogin == 0) {
            switchToWelcomeView();
        } else {
            // showing additional popup on first loading
            if ("yes".equals(getString(R.string.show_additional_popup)) &&
                    NDUser.getInstance(this).getShowAdditionalPopup()) {
                // The extra data screen opens only when the build's resource string is "yes" and
                // the user's stored flag still asks for it; it starts on top of the home screen,
                // which keeps setting itself up underneath.
                Intent intent = new Intent(this, ActivityAdditionalData.class);
                startActivity(intent);
            }

            Utils.setParseEmailIdLabelDevice(this, NDUser.getInstance(this).getUsername(),
                    NDUser.getInstance(this).getUserId());

            // initializing Twitter and Crashlytics
            TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
            // Fabric and Crashlytics are started before the user identity is attached, since the
            // identifier and name calls need the kit running.
            Fabric.with(this, new Twitter(authConfig), new Crashlytics());
            String userId = NDUser.getInstance(this).getUserId();
            Crashlytics.setUserIdentifier(userId);
            Crashlytics.setUserName(NDUser.getInstance(this).getFirstName() + " " +
                    NDUser.getInstance(this).getLastName());

            // The layout must be inflated before getViewsIds, setDataToViews and handleClicks run,
            // because those look up and configure its children.
            setContentView(R.layout.activity_main_home);

            getViewsIds();
            setDataToViews();
            handleClicks();

            // When a cached configuration is rendered, handleServerResponse returns false and the
            // fresh fetch runs without a blocking loader; with no usable cache the loader stays up
            // until the server answers.
            boolean showLoader = true;
            AppLaunchReceived appData = getSavedServerResponse();
            if (appData != null && appData.data != null) {
                // Passing true skips the phone verification redirect for cached data; only the
                // fresh server response may trigger it.
                showLoader = handleServerResponse(true, appData);
            }
            getAppLaunchFromServer(showLoader);

            // check if the user opened the app from push
            if ("push".equals(getIntent().getAction())) {
                // A push-opened launch joins the pushed event's code directly, ahead of any stored
                // event or pending deep link.
                PushObject pushObject = (PushObject) getIntent().getSerializableExtra("push");
                sendJoinEventToServer(pushObject.event_code);
            } else if (!NDUser.getInstance(this).getInEvent().equalsIgnoreCase("0")) { // or he is in event he is already join
                // inEvent holds the code of the event the user is already in, or "0" when in none.
                String code = NDUser.getInstance(this).getInEvent();
                // checking if the user is in event but also branch link is triggered
                if (NDapplication.sBranchIoObject != null &&
                        (NDapplication.sBranchIoObject.eventCode != null &&
                                !NDapplication.sBranchIoObject.eventCode.equals(code))) {
                    // A pending deep link to a different event wins over re-entering the current
                    // one; with the same code or no link the user is rejoined to the stored event.
                    startBranchIoActivity();
                } else {
                    sendJoinEventToServer(code);
                }
            } else if (NDapplication.sBranchIoObject != null &&
                    NDapplication.sBranchIoObject.eventCode != null) {
                // Not in any event but a deep link is pending, so the invite screen opens for it.
                startBranchIoActivity();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so a deep link arriving with the launching intent is picked up even
        // when the activity already exists.
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    try {
                        // The link data goes into the application-wide slot that onCreate and
                        // startBranchIoActivity read; startBranchIoActivity clears it once the
                        // invite opens.
                        NDapplication.sBranchIoObject = new BranchIoObject();
                        NDapplication.sBranchIoObject.eventName = referringParams.getString("eventName");
                        NDapplication.sBranchIoObject.eventCode = referringParams.getString("eventCode");
                        // opening the invite only if the user is not in any event
                        if (NDUser.getInstance(getActivity()).getInEvent().equalsIgnoreCase("0")) {
                            // Users already in an event are not interrupted here; onCreate
                            // compares the stored code with the link on the next creation.
                            startBranchIoActivity();
                        }
                    } catch (JSONException ex) {
                        // A link whose parameters lack eventName or eventCode throws above, and
                        // the partial object is dropped so no half-filled link is acted on.
                        NDapplication.sBranchIoObject = null;
                    }
                } else {
                    Log.i("MyApp", error.getMessage());
                }

            }
        }, getIntent().getData());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing focus keeps the code field from grabbing focus and raising the keyboard when
        // the screen returns.
        if (swv_home_code != null) {
            swv_home_code.clearFocus();
        }
        // Receivers are registered only while the activity is in the foreground; onPause
        // unregisters both, so broadcasts sent while paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverFabHandle,filterFabHandle);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverJoinEvent,filterJoinEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiverFabHandle != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverFabHandle);
        }
        if (receiverJoinEvent != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverJoinEvent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending join data, which is null when no join has completed yet.
        outState.putSerializable("join_event_data", mJoinEventReceivedData);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The hider image is null when onCreate went to the welcome flow without inflating the
        // layout, hence the check.
        if (iv_home_hider != null) {
            iv_home_hider.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the layout; the scan result comes back to onActivityResult under SCAN_CODE with
     * the code in "event_id".
     */
    public void onScanQrCode(View v) {
        Intent intent = new Intent(this, ActivityScanCode.class);
        intent.putExtra("qr_only_event", true);
        startActivityForResult(intent, SCAN_CODE);
    }

    /**
     * Asks for confirmation before leaving the sub-label; cancel only dismisses the dialog.
     */
    public void onExitSubLabel(View v) {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setCancelable(false)
                .setMessage(getString(R.string.update_exit_dialog))
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the stored key and reloading the configuration without a loader
                        // returns the home screen to the main label; the exit button is hidden
                        // right away rather than after the reload.
                        NDUser.getInstance(getActivity()).setSubLabelKey("");
                        ActivityHomeMain.this.getAppLaunchFromServer(false);
                        ib_home_exit_sub_label.setVisibility(View.GONE);
                    }
                })
                .create()
                .show();
    }

    /**
     * Layout click handler for the send button; it does what submitting the search field does, and
     * emptying the query makes onQueryTextChange swap the scan button back in.
     */
    public void onSendCode(View v) {
        sendJoinEventToServer(swv_home_code.getQuery().toString());
        swv_home_code.setQuery("", false);
        swv_home_code.clearFocus();
    }

    /**
     * Wires the main FAB as a toggle and the three item FABs to actions on the feed fragment; each
     * item closes the menu after firing.
     */
    private void handleClicks() {
        fam_feed_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });
        fab_feed_item_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventFeedFragment.openUniversalMedia(true);
                closeFABMenu();
            }
        });
        fab_feed_item_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventFeedFragment.openUniversalMedia(false);
                closeFABMenu();
            }
        });
        fab_feed_item_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventFeedFragment.openPostActivity();
                closeFABMenu();
            }
        });
    }

    private void setDataToViews() {

        // setting the scrolling against the fragment components and its condition
        ScrollableLayout scrollableLayout = (ScrollableLayout)findViewById(R.id.scrollable_layout);
        // Answers for the visible content: true only when the current fragment, or the active
        // inner tab for the group and people tab holders, reports it can still scroll in that
        // direction. With no current fragment or an unlisted one it returns false.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {

                boolean canScroll = false;
                if (mCurrentFragment != null) {
                    FragmentCanVerticallyScroll fragment = null;
                    if (mCurrentFragment.equals(eventFeedFragment)) {
                        fragment = eventFeedFragment;
                    } else if (mCurrentFragment.equals(eventsFragment)) {
                        fragment = eventsFragment;
                    } else if (mCurrentFragment.equals(groupsTabsFragment)) {
                        fragment = (FragmentCanVerticallyScroll) groupsTabsFragment.getCurrentFragment();
                    } else if (mCurrentFragment.equals(inboxFragment)) {
                        fragment = inboxFragment;
                    } else if (mCurrentFragment.equals(moreFragment)) {
                        fragment = moreFragment;
                    } else if (mCurrentFragment.equals(peoplesTabsFragment)) {
                        fragment = (FragmentCanVerticallyScroll) peoplesTabsFragment.getCurrentFragment();
                    } else if (mCurrentFragment.equals(webViewFragment)) {
                        fragment = webViewFragment;
                    }
                    if (fragment != null && fragment.canScrollVertically(direction)) {
                        canScroll = true;
                    }
                }
                return canScroll;
            }
        });
        // setting the scrollable layout animation of collapse and hiding the parallax view
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // ratio falls from 1 to 0 as the header collapses; with maxY 400 and y 100 it is
                // 0.75, so the logo moves down 50 px (half the scroll, a parallax lag) at alpha
                // 0.75 while the code panel fades faster to 0.5625.
                float ratio = 1 - (float)y/maxY;
                iv_home_logo.setTranslationY(y / 2);
                iv_home_logo.setAlpha(ratio);
                rl_home_code.setAlpha(ratio * ratio);
            }
        });

        // init the search view
        swv_home_code.setIconifiedByDefault(false);
        swv_home_code.setBackgroundColor(Color.TRANSPARENT);
        swv_home_code.clearFocus();

        // hiding the search icon
        int magId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        // The search view's icon and text field are platform-internal views, so they are found by
        // resource name at run time; the icon is given zero size as well as hidden so it leaves no
        // gap.
        ImageView magImage = (ImageView) swv_home_code.findViewById(magId);
        magImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        magImage.setVisibility(View.GONE);

        // changing the query text
        int id = swv_home_code.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        // White text and hint suit the colored header behind the transparent search view.
        TextView textView = (TextView) swv_home_code.findViewById(id);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(Color.WHITE);

        swv_home_code.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting joins the typed code and then resets the field; returning false
                // leaves the search view's default submit handling in place.
                sendJoinEventToServer(query);
                swv_home_code.setQuery("", false);
                swv_home_code.clearFocus();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text swaps the scan button for the send button and an emptied field swaps
                // them back, so the two share one spot.
                if (newText.length() > 0) {
                    bt_home_scan.setVisibility(View.INVISIBLE);
                    bt_home_send.setVisibility(View.VISIBLE);
                } else {
                    bt_home_scan.setVisibility(View.VISIBLE);
                    bt_home_send.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        AutoCompleteTextView searchTextView = (AutoCompleteTextView) swv_home_code.findViewById(
                swv_home_code.getContext().getResources().getIdentifier(
                        "android:id/search_src_text", null, null));
        // The same internal text field as above, resized to 16 sp.
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The exit button shows only while a sub-label key is stored, that is while the user is
        // inside a sub-label.
        if (TextUtils.isEmpty(NDUser.getInstance(getActivity()).getSubLabelKey())) {
            ib_home_exit_sub_label.setVisibility(View.GONE);
        } else {
            ib_home_exit_sub_label.setVisibility(View.VISIBLE);
        }

        // hiding action bar from right and left
        handleActionBar();
    }

    /**
     * Shows one fragment in the container and hides every other fragment the manager holds;
     * nothing happens when the fragment is already added and visible. The data bundle is attached
     * only when the fragment is first added, so a later call for an added fragment just shows it
     * again and the new data is not passed on. Any exception is caught and printed.
     */
    private void displayFragment(Fragment fragment, EventData data) {
        // setting our fragments to reference fragment current in use.

        mCurrentFragment = fragment;

        try {
            if (fragment != null && (!fragment.isAdded() || fragment.isHidden())) {

                // A transaction is a set of changes, such as add, hide, show, that you want to
                // perform at the same time.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // Hide all the fragments, and show the passed in one
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment frag : fragments) {
                        fragmentTransaction.hide(frag);
                    }
                }

                if (fragment.isAdded()) {
                    fragmentTransaction.show(fragment);
                } else {
                    // With no data the fragment gets the home's default event key and theme color;
                    // this reads mAppSettings, so a configuration must already be handled.
                    if (data == null) {
                        data = new EventData();
                        data.eventKey = mAppSettings.defaultKey;
                        data.themeColor = mAppSettings.themeColor;
                    }
                    // Marks the arguments as coming from the home screen; enterEventFeed sets the
                    // same flag false when opening the standalone event screen.
                    data.isFromHome = true;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("event_data", data);
                    bundle.putString("fragment", "test");
                    bundle.putString("fragment_title", "test title");
                    fragment.setArguments(bundle);

                    // add string name with name of fragment class
                    fragmentTransaction.add(R.id.fl_home_container, fragment ,fragment.getClass().getName() );
                }

                // Commit the changes
                fragmentTransaction.commitNow();
            }
        } catch (Exception ex) {
            // log error.
            ex.printStackTrace();
        }

    }


    /**
     * Caches the layout's views; must run after setContentView and before anything else touches
     * these fields.
     */
    private void getViewsIds() {
        iv_home_logo = (ImageView) findViewById(R.id.iv_home_logo);
        iv_home_hider = (ImageView) findViewById(R.id.iv_home_hider);
        twv_tab_home = (TwoWayView) findViewById(R.id.twv_tab_home);
        swv_home_code = (SearchView) findViewById(R.id.swv_home_code);
        rl_home_code = (RelativeLayout) findViewById(R.id.rl_home_code);
        rl_home_header = (RelativeLayout) findViewById(R.id.rl_home_header);
        rl_fab_feed_holder = (RelativeLayout) findViewById(R.id.rl_fab_feed_holder);
        bt_home_scan = (Button) findViewById(R.id.bt_home_scan);
        bt_home_send = (Button) findViewById(R.id.bt_home_send);
        ib_home_exit_sub_label = (ImageButton) findViewById(R.id.ib_home_exit_sub_label);
        fam_feed_menu = (FloatingActionButton) findViewById(R.id.fam_feed_menu);
        fab_feed_item_picture = (FloatingActionButton) findViewById(R.id.fab_feed_item_picture);
        fab_feed_item_video = (FloatingActionButton) findViewById(R.id.fab_feed_item_video);
        fab_feed_item_post = (FloatingActionButton) findViewById(R.id.fab_feed_item_post);
    }

    /**
     * Applies per-event permissions from a settings broadcast: each item FAB shows only when its
     * type is allowed, and the main FAB disappears when none are. A null settings object leaves
     * everything as it was.
     */
    private void handleFabVisibility(SettingButtonsShow buttonSettings) {
        if (buttonSettings != null) {
            fab_feed_item_picture.setVisibility(buttonSettings.photoAllow ? View.VISIBLE : View.GONE);
            fab_feed_item_post.setVisibility(buttonSettings.postAllow ? View.VISIBLE : View.GONE);
            fab_feed_item_video.setVisibility(buttonSettings.videoAllow ? View.VISIBLE : View.GONE);
            fam_feed_menu.setVisibility(buttonSettings.photoAllow || buttonSettings.postAllow || buttonSettings.videoAllow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fans out only the visible item FABs upward, in the order getVisibleViews returns; with a
     * start of 60 px and a step of 50 px the first lands at -60, the second at -110 and the third
     * at -160, and the main FAB turns 135 degrees.
     */
    private void showFABMenu() {
        isFABOpen = true;
        ArrayList<View> views = getVisibleViews();
        float startTranslate = getResources().getDimension(R.dimen.fab_animation_start);
        float endTranslate = getResources().getDimension(R.dimen.fab_animation_jumps);
        views.get(0).animate().translationY(-startTranslate);
        for (int i = 1; i < views.size(); i++) {
            views.get(i).animate().translationY(-i * endTranslate - startTranslate);
        }
        fam_feed_menu.animate().rotation(135);
    }

    /**
     * Returns all three item FABs to their resting place whether they were visible or not.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        fab_feed_item_picture.animate().translationY(0);
        fab_feed_item_post.animate().translationY(0);
        fab_feed_item_video.animate().translationY(0);
        fam_feed_menu.animate().rotation(0);
    }

    /**
     * The order here (picture, video, post) decides which FAB sits closest to the main button when
     * the menu opens.
     */
    private ArrayList<View> getVisibleViews() {
        ArrayList<View> views = new ArrayList<>();
        if (fab_feed_item_picture.getVisibility() == View.VISIBLE) {
            views.add(fab_feed_item_picture);
        }
        if (fab_feed_item_video.getVisibility() == View.VISIBLE) {
            views.add(fab_feed_item_video);
        }
        if (fab_feed_item_post.getVisibility() == View.VISIBLE) {
            views.add(fab_feed_item_post);
        }
        return views;
    }


    IntentFilter filterFabHandle = new IntentFilter("broadcast_settings");
    /**
     * Receives SettingButtonsShow objects under the "broadcast_settings" extra and applies them to
     * the FABs.
     */
    BroadcastReceiver receiverFabHandle = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            SettingButtonsShow buttonSettings = (SettingButtonsShow) intent.getExtras().getSerializable("broadcast_settings");
            handleFabVisibility(buttonSettings);
        }
    };

    IntentFilter filterJoinEvent = new IntentFilter("join_event");
    /**
     * Lets other screens ask the home to join an event by broadcasting "join_event" with the code
     * in "invite_popup_event_code"; an empty or missing code is ignored by sendJoinEventToServer.
     */
    BroadcastReceiver receiverJoinEvent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            sendJoinEventToServer(intent.getStringExtra("invite_popup_event_code"));
        }
    };


    /**
     * Opens the invite screen for the pending link and then clears the shared slot, so each link
     * opens the invite once; the screen's result arrives as INVITE_POPUP.
     */
    private void startBranchIoActivity() {
        if (NDapplication.sBranchIoObject != null) {
            Intent intent = new Intent(this, ActivityBranchIO.class);
            intent.putExtra("invite_popup", "event");
            intent.putExtra("invite_popup_event_name", NDapplication.sBranchIoObject.eventName);
            intent.putExtra("invite_popup_event_code", NDapplication.sBranchIoObject.eventCode);
            startActivityForResult(intent, INVITE_POPUP);
            NDapplication.sBranchIoObject = null;
        }
    }

    private void handleActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * finish only marks the activity to close after this call returns, so the welcome screen still
     * starts.
     */
    public void switchToWelcomeView() {
        Intent i = new Intent(this, ActivityWelcomeMain.class);
        finish();
        startActivity(i);
    }

    /**
     * Rebuilds the tab strip for each configuration, tinting it with the theme color.
     */
    private void setTabPager(ArrayList<AppLaunchReceived.HomeButton> buttonsList) {

        final AdapterTabHome adapter = new AdapterTabHome(this,
                R.layout.tab_home, buttonsList);
        adapter.setColor(mAppSettings.themeColor);

        twv_tab_home.setAdapter(adapter);

        twv_tab_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                final AppLaunchReceived.HomeButton type = (AppLaunchReceived.HomeButton)
                        parent.getItemAtPosition(position);

                // The click is handled before the selection flags change; then every tab is
                // cleared and only the clicked one marked, and the list is redrawn to show the new
                // highlight.
                handleTabListClicks(type);

                for (AppLaunchReceived.HomeButton button : adapter.getData()) {
                    button.selected = false;
                }
                type.selected = true;

                adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * A position with no item opens the website in a web view screen; any other tab goes to
     * setSelectedFragment.
     */
    private void handleTabListClicks(AppLaunchReceived.HomeButton item) {
        if (item == null) {

            Intent web = new Intent(this, ActivityWebView.class);
            web.putExtra("web_url", getString(R.string.general_our_website));
            web.putExtra("web_title", getString(R.string.info_website_title));
            web.putExtra("event_color", mAppSettings.themeColor);
            startActivity(web);
        } else {
            setSelectedFragment(item);
        }
    }

    /**
     * Hides the FAB holder first; only the feed path shows it again, so the FABs appear only over
     * the feed. Tabs either swap the content fragment, open a separate screen or join an event;
     * unknown types do nothing beyond hiding the FABs.
     */
    private void setSelectedFragment(AppLaunchReceived.HomeButton item) {
        hideAllFabs();
        if (item == null) {
            displayFeedFragment();
        } else {
            switch (item.type) {
                case "events":
                    displayFragment(eventsFragment, null);
                    break;
                case "feed":
                    displayFeedFragment();
                    break;
                case "groups":
                    displayFragment(groupsTabsFragment, null);
                    break;
                // Both "home" and "more" open the more fragment.
                case "home":
                    openMoreFragment();
                    break;
                case "inbox":
                    displayFragment(inboxFragment, null);
                    break;
                case "more":
                    openMoreFragment();
                    break;
                case "people":
                    displayFragment(peoplesTabsFragment, null);
                    break;
                case "me":
                    // A RESULT_OK from the profile screen finishes the home screen (see
                    // PROFILE_QUIT).
                    Intent profile = new Intent(getActivity(), ActivityTabsProfile.class);
                    profile.putExtra("event_color", mAppSettings.themeColor);
                    startActivityForResult(profile, PROFILE_QUIT);
                    break;
                case "webview":

                    String action = item.action;
                    String lang;

                    // Only the how_it_works page gets a language parameter: "he" or "iw" (both
                    // codes for Hebrew) yields hebrew and anything else english, so action "X"
                    // becomes "X?language=english".
                    if ("how_it_works".equals(item.title)) {
                        if ("he".equals(LocaleHelper.getLanguage(this)) ||
                                "iw".equals(LocaleHelper.getLanguage(this))) {
                            lang = "hebrew";
                        } else {
                            lang = "english";
                        }
                        action += "?language=" + lang;
                    }

                    EventData data = new EventData();
                    data.defaultWebviewUrl = action;
                    data.themeColor = mAppSettings.themeColor;
                    // Because displayFragment passes data only on first add, the web view fragment
                    // keeps the URL from the first web tab opened.
                    displayFragment(webViewFragment, data);
                    break;
                case "event":
                    // For this tab type the action holds an event code to join.
                    sendJoinEventToServer(item.action);
                    break;
                case "createEvent":
                    Intent createEvent = new Intent(this, ActivityCreateEventTabs.class);
                    createEvent.putExtra("event_color", mAppSettings.themeColor);
                    startActivityForResult(createEvent, CREATE_EVENT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The more fragment gets the server's custom page buttons along with the theme color.
     */
    private void openMoreFragment() {
        EventData data = new EventData();
        data.themeColor = mAppSettings.themeColor;
        data.customPages = mAppData.listButtons;
        displayFragment(moreFragment, data);
    }

    private void hideAllFabs() {
        rl_fab_feed_holder.setVisibility(View.GONE);
    }

    private void showAllFabs() {
        rl_fab_feed_holder.setVisibility(View.VISIBLE);
    }

    // use if open activity with fragment is needed
    private void startActivityWithFragment(String fragmentName, String fragmentTitle) {
        Intent feed = new Intent(this, ActivityFragmentHolder.class);
        EventData data = new EventData();
        data.eventKey = mAppSettings.defaultKey;
        data.themeColor = mAppSettings.themeColor;
        feed.putExtra("event_data", data);
        feed.putExtra("fragment", fragmentName);
        feed.putExtra("fragment_title", fragmentTitle);
        startActivity(feed);
    }

    /**
     * Applies a configuration to the screen and returns false once applied so the caller can skip
     * the loader; a null body finishes the activity and returns true. moveToFragment true (cached
     * data) suppresses the phone verification redirect. The settings fields must be assigned
     * before displayDefaultFragment, which reads the theme color and default key through the
     * fragment helpers.
     */
    private boolean handleServerResponse(boolean moveToFragment, AppLaunchReceived body) {

        boolean showLoader = true;

        if (body == null) {
            finish();
        } else {

            AppLaunchReceived.Data data = body.data;
            mAppData = data;
            mAppSettings = data.settings;

            NDUser.getInstance(this).setAppType(mAppSettings.appType);

            displayDefaultFragment(mAppSettings.defaultPage);

            Utils.addEventToParse(mAppSettings.defaultKey);
            NDUser.getInstance(this).setHasIntercom(mAppSettings.hasIntercom);

            // updating user attribute
            if (mAppSettings.hasIntercom) {
                // When the configuration enables Intercom, the user is registered with their
                // username as the email.
                Intercom.client().registerIdentifiedUser(new Registration().withEmail(NDUser.getInstance(this).getUsername()));
            }

            // Picasso loads the logo twice: once into logoTarget to size the header logo, once
            // straight into the hider image.
            if (!TextUtils.isEmpty(mAppSettings.Logo)) {
                logoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Height follows the bitmap's aspect ratio at full screen width: a 200 x
                        // 100 bitmap on a 1080 px wide screen gives ratio 0.5 and a height of 540
                        // px.
                        double ratio = (double) bitmap.getHeight() / bitmap.getWidth();

                        iv_home_logo.getLayoutParams().height = (int) (Utils.getScreenWidth() * ratio);
                        iv_home_logo.setImageBitmap(bitmap);
                        iv_home_logo.requestLayout();

                        // The hider stays over the screen while the user is in an event, covering
                        // the home until onStop hides it.
                        if (NDUser.getInstance(getActivity()).getInEvent().equalsIgnoreCase("0")) {
                            iv_home_hider.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                Picasso.with(this)
                        .load(mAppSettings.Logo)
                        .placeholder(R.drawable.welcome_logo)
                        .into(logoTarget);
                Picasso.with(this)
                        .load(mAppSettings.Logo)
                        .placeholder(R.drawable.welcome_logo)
                        .into(iv_home_hider);
            }

            if (mAppSettings.showEventCode) {
                rl_home_code.setVisibility(View.VISIBLE);
            } else {
                rl_home_code.setVisibility(View.GONE);
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // headerBgColor and themeColor must be color strings such as "#RRGGBB".
            rl_home_header.setBackgroundColor(Color.parseColor(mAppSettings.headerBgColor));
            // Each configuration replaces the tab strip adapter, so tab selection states come from
            // the new data.
            setTabPager(data.tabBar);

            if (!moveToFragment) {
                // Fresh server data may require phone verification; the screen is told to log out
                // on back and which event key it verifies for.
                if (data.settings.phoneVerification != null && data.settings.phoneVerification.mustVerify) {
                    Intent main = new Intent(getActivity(), ActivityWelcomePhoneVerification.class);
                    data.settings.phoneVerification.logoutOnBack = true;
                    data.settings.phoneVerification.eventKey = mAppSettings.defaultKey;
                    main.putExtra("phone_verification", data.settings.phoneVerification);
                    startActivity(main);
                }
            }

            handleFabButton(mAppSettings);

            showLoader = false;

        }
        return showLoader;
    }

    /**
     * A type with no matching tab leaves the current content as it is.
     */
    private void displayDefaultFragment(String defaultPage) {
        AppLaunchReceived.HomeButton item = getTabFromType(defaultPage);
        if (item != null) {
            item.selected = true;
            setSelectedFragment(item);
        }
    }

    /**
     * An empty default page picks the first tab, so the tab list must not be empty; an unmatched
     * type returns null.
     */
    private AppLaunchReceived.HomeButton getTabFromType(String defaultPage) {
        AppLaunchReceived.HomeButton item = null;
        if (!TextUtils.isEmpty(defaultPage)) {
            for (AppLaunchReceived.HomeButton btn : mAppData.tabBar) {
                if (defaultPage.equals(btn.type)) {
                    item = btn;
                    break;
                }
            }
        } else {
            item = mAppData.tabBar.get(0);
        }
        return item;
    }

    /**
     * The feed always opens with the default event, all posting types allowed and a 30 second
     * video limit, and it is the only content that shows the FABs.
     */
    private void displayFeedFragment() {
        EventData data = new EventData();
        data.themeColor = mAppSettings.themeColor;
        data.eventKey = mAppSettings.defaultKey;
        data.videoLength = 30f;
        data.postAllow = true;
        data.videoAllow = true;
        data.photoAllow = true;
        displayFragment(eventFeedFragment, data);
        showAllFabs();
    }

    /**
     * Tints the main FAB with the theme color.
     */
    private void handleFabButton(AppLaunchReceived.HomeSettings settings) {

        fam_feed_menu.setBackgroundTintList(ColorStateList
                .valueOf(Color.parseColor(settings.themeColor)));
    }
    /**
     * Retrofit interface for POST setup/appLaunch against the base URL in api_url_v2, sending
     * SendBase and parsing AppLaunchReceived with Gson.
     */
    private interface AppLaunchInterface {
        @POST("setup/appLaunch")
        Call<AppLaunchReceived> send(@Body SendBase me);
    }

    /**
     * Opens the standalone event screen for a joined event; the progress dialog left open by
     * sendJoinEventToServer closes one second later so it covers the switch. Null data does
     * nothing.
     */
    private void enterEventFeed(final EventData data) {
        if (data != null) {
            data.isFromHome = false;
            Intent feed = new Intent(this, ActivityEventMain.class);
            feed.putExtra("event_data", data);
            startActivity(feed);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.stopProgressDialog();
                }
            },1000);
        }
    }

    /**
     * Caches the configuration as JSON in the user store so the next cold start can render it
     * before the server answers.
     */
    private void saveServerResponse(AppLaunchReceived post) {
        Gson gson = new Gson();
        String json = gson.toJson(post);
        NDUser.getInstance(this).setAppLaunch(json);

    }

    /**
     * Returns null when nothing is stored (Gson yields null for null input) or when the stored
     * JSON is malformed.
     */
    private AppLaunchReceived getSavedServerResponse() {
        Gson gson = new Gson();
        String json = NDUser.getInstance(this).getAppLaunch();
        AppLaunchReceived obj = null;
        try {
            obj = gson.fromJson(json, AppLaunchReceived.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Returns this activity, for use inside anonymous callbacks where this would mean the
     * callback.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Builds a fresh Retrofit client per call, logging bodies only in debug builds; Retrofit
     * delivers the callback on the main thread, so the views can be updated directly.
     */
    private void getAppLaunchFromServer(boolean showLoader) {
        if (showLoader) {
            Utils.startProgressDialog(this, getString(R.string.general_loading), true);
        }
        SendBase posts = new SendBase(this);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        AppLaunchInterface api = retrofit.create(AppLaunchInterface.class);

        Call<AppLaunchReceived> call = api.send(posts);
        call.enqueue(new Callback<AppLaunchReceived>() {
            @Override
            public void onResponse(Call<AppLaunchReceived> call, Response<AppLaunchReceived> response) {
                // On any response the loader closes, and after DELAY_LOAD (3000 ms) a
                // "finish_activity" local broadcast goes out to whatever receivers listen for it.
                Utils.stopProgressDialog();
                Handler delay = new Handler();
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent finish = new Intent("finish_activity");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(finish);
                    }
                }, DELAY_LOAD);
                // Only a response Utils accepts is cached and applied, with moveToFragment false
                // so phone verification can be required.
                if (!Utils.handleServerErrorResponse(getActivity(), response)) {
                    saveServerResponse(response.body());
                    handleServerResponse(false, response.body());
                }
            }

            @Override
            public void onFailure(Call<AppLaunchReceived> call, Throwable t) {
                // Network failures show the throwable's message in an alert.
                Utils.showAlertView(getActivity(),
                        getResources().getString(R.string.general_error_title), t.getMessage());
                Utils.stopProgressDialog();
            }
        });
    }

    /**
     * Retrofit interface for POST event/joinNetwork, sending a JoinEvent that carries the access
     * code.
     */
    interface JoinEventInterface {
        @POST("event/joinNetwork")
        Call<JoinEventReceived> send(@Body JoinEvent me);
    }

    /**
     * Empty or null codes are ignored without a request. Otherwise a loader shows while the code
     * is sent; each branch of the callback closes it, the feed branch one second after opening the
     * feed.
     */
    private void sendJoinEventToServer(String code) {
        if (!TextUtils.isEmpty(code)) {
            Utils.startProgressDialog(this, getString(R.string.general_loading), false);
            final JoinEvent posts = new JoinEvent(this);
            posts.postData.accessCode = code;
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.api_url_v2))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();

            JoinEventInterface api = retrofit.create(JoinEventInterface.class);

            Call<JoinEventReceived> call = api.send(posts);
            call.enqueue(new Callback<JoinEventReceived>() {
                @Override
                public void onResponse(Call<JoinEventReceived> call, Response<JoinEventReceived> response) {
                    if (Utils.handleServerErrorResponse(getActivity(), response)) {
                        Utils.stopProgressDialog();
                    } else {
                        // The response data is kept in the field, and saved with the instance
                        // state, so the phone verification result can still use it.
                        mJoinEventReceivedData = response.body().data;
                        if (mJoinEventReceivedData != null && mJoinEventReceivedData.event != null) {
                            // Events requiring verification go through the verification screen
                            // first, tagged with this event's key; a PHONE_VERIFY result of OK
                            // then opens the feed.
                            if (mJoinEventReceivedData.event.phoneVerification != null && mJoinEventReceivedData.event.phoneVerification.mustVerify) {
                                Intent main = new Intent(getActivity(), ActivityWelcomePhoneVerification.class);
                                mJoinEventReceivedData.event.phoneVerification.eventKey = mJoinEventReceivedData.event.eventKey;
                                main.putExtra("phone_verification", mJoinEventReceivedData.event.phoneVerification);
                                startActivityForResult(main, PHONE_VERIFY);
                                Utils.stopProgressDialog();
                            } else {
                                // An event with a sub-label switches the home to that label: a
                                // loading screen opens, the key is stored, the configuration
                                // reloads without a loader and the exit button appears.
                                if (!TextUtils.isEmpty(mJoinEventReceivedData.event.subLabelKey)) {
                                    Intent intent = new Intent(getActivity(), ActivitySwitchLabelLoading.class);
                                    intent.putExtra("event_data", mJoinEventReceivedData.event);
                                    startActivity(intent);
                                    NDUser.getInstance(getActivity()).setSubLabelKey(mJoinEventReceivedData.event.subLabelKey);
                                    getAppLaunchFromServer(false);
                                    ib_home_exit_sub_label.setVisibility(View.VISIBLE);
                                    Utils.stopProgressDialog();
                                } else {
                                    enterEventFeed(mJoinEventReceivedData.event);
                                }
                            }
                        } else {
                            Utils.showAlertView(getActivity(),
                                    getResources().getString(R.string.general_error_title),
                                    getResources().getString(R.string.general_error_title));
                            Utils.stopProgressDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JoinEventReceived> call, Throwable t) {
                    Utils.showAlertView(getActivity(),
                            getResources().getString(R.string.general_error_title), t.getMessage());
                    Utils.stopProgressDialog();
                }
            });
        }
    }

    /**
     * Every non-null fragment the manager holds gets the result first; then only RESULT_OK results
     * are acted on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment currentFrag : getSupportFragmentManager().getFragments()) {
                if (currentFrag != null) {
                    currentFrag.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Create event, scan, my events and invite results all carry the code to join in
                // "event_id"; a null intent joins nothing.
                case CREATE_EVENT: // create event
                    if (data != null) {
                        sendJoinEventToServer(data.getStringExtra("event_id"));
                    }
                    break;
                case PROFILE_QUIT: // profile quit from event
                    finish();
                    break;
                case PHONE_VERIFY: // phone verify
                    // Relies on mJoinEventReceivedData from the join that opened verification.
                    enterEventFeed(mJoinEventReceivedData.event);
                    break;
                case SCAN_CODE: // scan menu
                    if (data != null) {
                        sendJoinEventToServer(data.getStringExtra("event_id"));
                    }
                    break;
                case MY_EVENTS: // my events
                    if (data != null) {
                        sendJoinEventToServer(data.getStringExtra("event_id"));
                    }
                    break;
                case INVITE_POPUP:
                    if (data != null) {
                        sendJoinEventToServer(data.getStringExtra("event_id"));
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
