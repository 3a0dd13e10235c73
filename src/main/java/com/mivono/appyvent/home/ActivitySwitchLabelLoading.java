/*
 * Loading screen shown while switching to an event: it displays the cover image, name and a
 * spinning icon tinted with the theme color of the EventData passed as event_data. It does not
 * close by itself; a local broadcast with action finish_activity finishes it.
 */
package com.mivono.appyvent.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

public class ActivitySwitchLabelLoading extends Activity {

    private ImageView iv_label_cover_photo, iv_label_loading;
    private TextView tv_label_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swich_sub_label_loading);

        getViewsID();
        setDataToViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume for "finish_activity", so another part of the app can close
        // this loading screen by broadcasting that action, even while a screen opened over it is in
        // front; it is released when the screen is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast_receiver,
                new IntentFilter("finish_activity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast_receiver);
    }

    BroadcastReceiver broadcast_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only finish_activity, so this check passes for every broadcast
            // delivered here.
            if (action.equals("finish_activity")) {
                finish();
            }
        }
    };

    private void setDataToViews() {

        // Requires an EventData under event_data; Picasso loads the cover image asynchronously.
        EventData eventData = (EventData) getIntent().getSerializableExtra("event_data");

        Picasso.with(this).load(eventData.eventImage).into(iv_label_cover_photo);

        tv_label_name.setText(eventData.eventName);

        // Two full turns, 0 to 720 degrees, about the view's center over 10000 ms, i.e. 72 degrees
        // per second with the linear interpolator; no repeat count is set, so it spins once for 10
        // seconds and stops.
        RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(10000);
        rotate.setInterpolator(new LinearInterpolator());

        iv_label_loading.startAnimation(rotate);

        // The loading icon is tinted with the event's theme color.
        Utils.setFilterColor(iv_label_loading, eventData.themeColor);

    }


    private void getViewsID() {

        iv_label_cover_photo = (ImageView) findViewById(R.id.iv_label_cover_photo);
        iv_label_loading = (ImageView) findViewById(R.id.iv_label_loading);
        tv_label_name = (TextView) findViewById(R.id.tv_label_name);

    }
}
