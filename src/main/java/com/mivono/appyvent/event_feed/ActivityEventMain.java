package com.mivono.appyvent.event_feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;

import java.util.List;

/**
 * Hosts the five event tabs as fragments that are added once and then hidden or shown. It also
 * records the user as inside this event and opens the loading screen on top.
 */
public class  ActivityEventMain extends AppCompatActivity {

    /**
     * Fragments
     */
    FragmentInformation informationFragment = new FragmentInformation();
    /**
     * One instance per tab lives for this activity's lifetime. displayFragment reuses them, so
     * each tab keeps its state across switches.
     */
    FragmentEventFeed eventFeedFragment = new FragmentEventFeed();
    FragmentInbox inboxFragment = new FragmentInbox();
    FragmentTabsPeoples peoplesTabsFragment = new FragmentTabsPeoples();
    FragmentMore moreFragment = new FragmentMore();

    /**
     * UI fields
     */
    private TextView tv_inbox_badge;
    private TextView tv_people_badge;

    private Button bt_event_tab_home;
    private Button bt_event_tab_inbox;
    private Button bt_event_tab_people;
    private Button bt_event_tab_information;
    private Button bt_event_tab_more;

    private EventData mEventData;
    private String appType;

    /**
     * These are compared with mEventData.defaultPage. Any other value, unless it is null, falls
     * back to the feed tab.
     */
    private static final String PAGE_FEED = "feed";
    private static final String PAGE_INBOX = "inbox";
    private static final String PAGE_INFO = "info";
    private static final String PAGE_PEOPLE = "people";
    private static final String PAGE_MORE = "more";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_main);

        // After a configuration change the fragment manager brings back the tabs it held: each tab
        // takes its restored fragment instead of adding a new one beside it.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag instanceof FragmentInformation) informationFragment = (FragmentInformation) frag;
            else if (frag instanceof FragmentEventFeed) eventFeedFragment = (FragmentEventFeed) frag;
            else if (frag instanceof FragmentInbox) inboxFragment = (FragmentInbox) frag;
            else if (frag instanceof FragmentTabsPeoples) peoplesTabsFragment = (FragmentTabsPeoples) frag;
            else if (frag instanceof FragmentMore) moreFragment = (FragmentMore) frag;
        }

        // This requires the "event_data" extra. Its access code is stored as the current event,
        // and leaving through the exit dialog writes "0" in its place.
        mEventData = (EventData) getIntent().getSerializableExtra("event_data");
        NDUser.getInstance(this).setIsInEvent(mEventData.eventAccessCode);
        appType = NDUser.getInstance(this).getAppType();

        // Views must be looked up before setDataToViews touches buttons and badges. The loading
        // screen starts last, so it opens over an already filled activity.
        getViewsIds();
        setDataToViews();
        showEventLoadingActivity();
    }

    /**
     * The function display Event home page
     * @param v
     */
    public void onEventHome(View v){
        // v must be a Button with a top compound drawable, because makeButtonSelected casts it and
        // tints drawable index 1.
        makeButtonSelected(v);
        displayFragment(eventFeedFragment);
    }

    /**
     * The function display Event inbox page
     * @param v
     */
    public void onEventInbox(View v){
        makeButtonSelected(v);
        displayFragment(inboxFragment);
    }

    /**
     * The function display Event people page
     * @param v
     */
    public void onEventPeople(View v){
        makeButtonSelected(v);
        displayFragment(peoplesTabsFragment);
    }

    /**
     * The function display Event information page
     * @param v
     */
    public void onEventInformation(View v){
        makeButtonSelected(v);
        displayFragment(informationFragment);
    }

    /**
     * The function display Event more page
     * @param v
     */
    public void onEventMore(View v){
        makeButtonSelected(v);
        displayFragment(moreFragment);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly. It always goes through the exit dialog.
        openExitDialog();
    }

// ============================================================================================================================================
// #### Initial Setup functions - views and events ####
// ============================================================================================================================================

    /**
     * Getting references to Activity's views
     */
    private void getViewsIds() {
        bt_event_tab_home = (Button) findViewById(R.id.bt_event_tab_home);
        bt_event_tab_inbox = (Button) findViewById(R.id.bt_event_tab_inbox);
        bt_event_tab_people = (Button) findViewById(R.id.bt_event_tab_people);
        bt_event_tab_information = (Button) findViewById(R.id.bt_event_tab_information);
        bt_event_tab_more = (Button) findViewById(R.id.bt_event_tab_more);

        tv_inbox_badge = (TextView) findViewById(R.id.tv_inbox_badge);
        tv_people_badge = (TextView) findViewById(R.id.tv_people_badge);
    }

    /**
     * Setting Activity fields with relevant data
     */
    private void setDataToViews() {
        handleActionBar();
        displayDefaultFragment();

        setInboxBadge(mEventData.newNotificationsInbox);
        setPeopleBadge(mEventData.newNotificationsPeople);
    }

    /**
     * Displaying Loading page
     */
    private void showEventLoadingActivity() {
        Intent intent = new Intent(this, ActivityEventLoading.class);
        intent.putExtra("event_data", mEventData);
        startActivity(intent);
    }

// =======================================================================================
// #### Getter and Setters ####
// =======================================================================================

    /**
     * This function set the BADGE above "PEOPLE tab icon" & changing its visibility
     * @param count - amount of notifications to show badge
     */
    public void setPeopleBadge(int count) {
        // Zero or negative counts hide the badge rather than showing "0".
        if (count <= 0) {
            tv_people_badge.setVisibility(View.GONE);
        } else {
            tv_people_badge.setVisibility(View.VISIBLE);
            tv_people_badge.setText(String.valueOf(count));
        }
    }

    /**
     * This function set the BADGE above "INBOX tab icon" & changing its visibility
     * @param count - amount of notifications to show badge
     */
    public void setInboxBadge(int count) {
        if (count <= 0) {
            tv_inbox_badge.setVisibility(View.GONE);
        } else {
            tv_inbox_badge.setVisibility(View.VISIBLE);
            tv_inbox_badge.setText(String.valueOf(count));
        }
    }

// ############ Setting selected icon filter according to event theme color ############

    /**
     * Setting the last clicked button to selected - coloring its icon in the event theme color.
     * @param view - pointer to button pressed
     */
    private void makeButtonSelected(View view) {
        // All tints and selected states are reset first, then only the pressed tab is tinted, so
        // exactly one tab is highlighted at a time.
        resetAllButtonsColor();
        setAllButtonsNotSelected();

        view.setSelected(true);

        Button btn = (Button) view;
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom.
        Drawable drawable = btn.getCompoundDrawables()[1];
        // A theme colour that Color.parseColor can't read (missing, or not like "#FF8800") falls
        // back to the app colour, as the action bar does.
        int mainColor;
        try{
            mainColor = Color.parseColor(mEventData.themeColor);
        } catch (Exception ex){
            mainColor = Color.parseColor(NDUser.getInstance(ActivityEventMain.this).getAppColorString());
        }
        Utils.setFilterColor(drawable, mainColor);

        // Invalidating forces a redraw, so the new colour filters appear right away.
        invalidateButtons();
    }

    /**
     * The function setting all buttons preference to not selected
     */
    private void setAllButtonsNotSelected() {
        bt_event_tab_home.setSelected(false);
        bt_event_tab_inbox.setSelected(false);
        bt_event_tab_people.setSelected(false);
        bt_event_tab_information.setSelected(false);
        bt_event_tab_more.setSelected(false);
    }

    /**
     * The function invalidate all buttons.
     */
    private void invalidateButtons() {
        bt_event_tab_home.invalidate();
        bt_event_tab_inbox.invalidate();
        bt_event_tab_people.invalidate();
        bt_event_tab_information.invalidate();
        bt_event_tab_more.invalidate();
    }

    /**
     * Resetting all buttons icons to the not-selected color
     */
    private void resetAllButtonsColor() {
        Utils.setFilterColor(bt_event_tab_home.getCompoundDrawables()[1], getResources().getColor(R.color.not_selected_icon));
        Utils.setFilterColor(bt_event_tab_inbox.getCompoundDrawables()[1], getResources().getColor(R.color.not_selected_icon));
        Utils.setFilterColor(bt_event_tab_people.getCompoundDrawables()[1], getResources().getColor(R.color.not_selected_icon));
        Utils.setFilterColor(bt_event_tab_information.getCompoundDrawables()[1], getResources().getColor(R.color.not_selected_icon));
        Utils.setFilterColor(bt_event_tab_more.getCompoundDrawables()[1], getResources().getColor(R.color.not_selected_icon));
    }


// ============================================================================================================================================
// ############ Exit Alert ############
// ============================================================================================================================================

    // Set back press based on App type - either a simple popup or exit Event dialog
    private void openExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        String exitTitleString = "";
        // An appType other than "single" or "multi" leaves the title empty.
        switch (appType) {
            case "single":
                exitTitleString = getString(R.string.dashboard_exit_title);
                break;
            case "multi":
                exitTitleString = getString(R.string.dashboard_exit_event_title);
                break;
        }
        alertDialogBuilder.setTitle(exitTitleString);
        // set dialog message
        alertDialogBuilder
		.setCancelable(true)
		.setPositiveButton(R.string.general_exit_event, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                // "0" clears the stored in-event marker before the activity closes.
                NDUser.getInstance(ActivityEventMain.this).setIsInEvent("0");
				finish();
			}
		})
		.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling only dismisses the dialog, and the user stays in the event.
				dialog.cancel();
			}
		});
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

// ============================================================================================================================================
// ############ Fragments Handling ############
// ============================================================================================================================================

    /**
     * Set default fragment according to Event setup (i.e. Home tab / Inbox tab)
     */
    private void displayDefaultFragment() {
        Fragment fragment;
        Button button;
        switch (mEventData.defaultPage) {
            case PAGE_FEED:
                fragment = eventFeedFragment;
                button = bt_event_tab_home;
                break;
            case PAGE_INBOX:
                fragment = inboxFragment;
                button = bt_event_tab_inbox;
                break;
            case PAGE_PEOPLE:
                fragment = peoplesTabsFragment;
                button = bt_event_tab_people;
                break;
            case PAGE_INFO:
                fragment = informationFragment;
                button = bt_event_tab_information;
                break;
            case PAGE_MORE:
                fragment = moreFragment;
                button = bt_event_tab_more;
                break;
            default:
                fragment = eventFeedFragment;
                button = bt_event_tab_home;
        }
        // The fragment is shown before the button is tinted, and both run during onCreate.
        displayFragment(fragment);
        makeButtonSelected(button);
    }

    /**
     * The function shows chosen fragment and hides all others fragments
     * @param selectedFragment fragment to show
     */
    private void displayFragment(Fragment selectedFragment) {
        try {
            if (selectedFragment != null) {
                // This does nothing when the fragment is already added and visible, so tapping the
                // current tab again does not rebuild it.
                if ((!selectedFragment.isAdded() || selectedFragment.isHidden())) {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    // Every fragment held by this manager is hidden, not only the five tab
                    // fragments.
                    List<Fragment> listFragment = getSupportFragmentManager().getFragments();
                    if (listFragment != null) {
                        for (Fragment frag : listFragment) {
                            transaction.hide(frag);
                        }
                    }

                    if (selectedFragment.isAdded()) {
                        transaction.show(selectedFragment);
                    } else {
                        // Arguments are set only on first add. They carry the activity's intent
                        // extras, including "event_data".
                        selectedFragment.setArguments(getIntent().getExtras());
                        // The class name is the tag, so each fragment class can appear under one
                        // tag.
                        transaction.add(R.id.fl_event_container, selectedFragment, selectedFragment.getClass().getName());
                    }
                    // commitNow applies the change synchronously, so isAdded and isHidden are
                    // already up to date for the next tab tap.
                    transaction.commitNow();
                }
            }
        }
        catch (Exception e) {
            // On failure the stack trace is printed and the visible tab stays as it was.
            e.printStackTrace();
        }
    }

// ============================================================================================================================================
// ############ ActionBar ############
// ============================================================================================================================================

    private void handleActionBar() {
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            switch (appType) {
                case "single":
                    // Single-event apps show no up arrow, and multi-event apps show one.
                    ab.setDisplayHomeAsUpEnabled(false);
                    break;
                case "multi":
                    ab.setDisplayHomeAsUpEnabled(true);
                    break;
            }
            // Elevation 0 removes the shadow between the action bar and the content.
            ab.setElevation(0);
            ab.setTitle(mEventData.eventName);
            setActionBarColors(ab);
        }
    }

// ### Color treatment ###

    /**
     * The function colors the actionBar, navigation bar and statusBar with the event theme color,
     * falling back to the app color
     * @param actionBar object handled in this function
     */
    public void setActionBarColors(ActionBar actionBar) {
        int mainColor;
        try{
            mainColor = Color.parseColor(mEventData.themeColor);
        } catch (Exception ex){
            // Failed to parse the event theme color.
            mainColor = Color.parseColor(NDUser.getInstance(ActivityEventMain.this).getAppColorString());
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(mainColor));
        // Window status bar and navigation bar colours exist only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(mainColor);
            getWindow().setStatusBarColor(mainColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to each fragment in this manager, so fragments get results for
        // activities started through the activity. Null entries are skipped.
        if(getSupportFragmentManager().getFragments()!= null){
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if(fragment!= null){
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        // Only RESULT_OK for request code 2000 is handled here. Other codes are left to the
        // fragments above.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // exit event request
                case 2000: {
                    finish();
                    break;
                }
            }
        }
    }
}
