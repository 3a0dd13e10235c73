package com.mivono.appyvent.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.FragmentInbox;
import com.mivono.appyvent.home.ActivityHomeMain;

/**
 * Hosts one fragment: the class named by the extra "fragment", with the intent's extras as its
 * arguments and "fragment_title" as the title. From a push (action "push") the event comes from
 * the PushObject; a "center" push names no fragment and shows the notification center (inbox).
 */
public class ActivityFragmentHolder extends AppCompatActivity {

    private EventData mEventData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        String fragmentName = getIntent().getStringExtra(Const.INTENT_FRAGMENT);
        String title = getIntent().getStringExtra(Const.INTENT_FRAGMENT_TITLE);

        if (Const.INTENT_PUSH.equals(getIntent().getAction())) {
            PushObject push = (PushObject) getIntent().getSerializableExtra(Const.INTENT_PUSH);
            mEventData = new EventData();
            mEventData.eventId = push.event_id;
            mEventData.eventKey = push.event_key;
            mEventData.eventAccessCode = push.event_code;
            mEventData.themeColor = push.themeColor;
            args.putSerializable(Const.INTENT_EVENT_DATA, mEventData);
            if (fragmentName == null) {
                fragmentName = FragmentInbox.class.getName();
                title = getString(R.string.home_tab_inbox);
            } else if (title == null) {
                title = getString(R.string.home_tab_people);
            }
        } else {
            mEventData = (EventData) getIntent().getSerializableExtra(Const.INTENT_EVENT_DATA);
        }

        setActionBar(title);

        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, fragmentName, args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    private void setActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
            if (mEventData != null && !Utils.isEmpty(mEventData.themeColor)) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mEventData.themeColor)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverJoinEvent, new IntentFilter(Const.BROADCAST_JOIN_EVENT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverJoinEvent);
    }

    /**
     * A tap on an event in a hosted list (my events, groups) asks the home to join it, as the home
     * does for its own lists; the home is not listening while this screen is in front, so it is
     * brought back with the event's code the way an event push opens it.
     */
    BroadcastReceiver receiverJoinEvent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushObject push = new PushObject();
            push.push_type = NotificationReceiver.PUSH_TYPE_EVENT;
            push.event_code = intent.getStringExtra(Const.INTENT_INVITE_EVENT_CODE);

            Intent home = new Intent(ActivityFragmentHolder.this, ActivityHomeMain.class);
            home.setAction(Const.INTENT_PUSH);
            home.putExtra(Const.INTENT_PUSH, push);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
