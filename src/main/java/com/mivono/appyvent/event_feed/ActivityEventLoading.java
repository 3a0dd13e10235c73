package com.mivono.appyvent.event_feed;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * 
 * This activity is shown while the user enters an event.
 * It displays event info and an animated "Get Ready" sentence on the screen
 * When the timer finishes the activity closes itself - "finish()";
 *
 */
public class ActivityEventLoading extends AppCompatActivity{

	/**
	 * The screen closes itself 3000 ms (3 s) after onCreate, whether or not the image or the
	 * animation has finished.
	 */
	public static final int FINISH_ACTIVITY_DELAY_MILLISECONDS = 3000;
	private TextView tv_loading_event_name;
	private TextView tv_loading_event_date;
	private TextView tv_loading_event_location;
	private TextView tv_loading_get_ready;
	private ImageView iv_loading_event_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feed_loading);

		getViewsID();
		setDataToViews();
		
		setTimerToCloseActivity();
	}
	
	/**
	 * Back is swallowed, so this screen only leaves through the timer or through missing event
	 * data.
	 */
	@Override
	public void onBackPressed() {
		// do nothing - user can't go back from loading again
	}

	private void setDataToViews() {
		// The key "event_data" must match the one ActivityEventMain puts. If the extra is absent,
		// the screen closes at once.
		EventData mEventData = (EventData) getIntent().getSerializableExtra("event_data");
		if(mEventData== null){
			finish();
		}else{
			// Setting event info to the views 
			tv_loading_event_name.setText(mEventData.eventName);
			tv_loading_event_date.setText(Utils.convertDateToString(mEventData.eventDate));

			if(mEventData.displayEventInfo){
				tv_loading_event_date.setVisibility(View.VISIBLE);
				// An address of "0" leaves the location view with whatever text the layout gives
				// it.
				if(!"0".equals(mEventData.eventAddress)){
					tv_loading_event_location.setText(mEventData.eventAddress);
				}
			}else{
				tv_loading_event_date.setVisibility(View.GONE);
			}
			// Setting event info to the views
			tv_loading_event_date.setText(Utils.convertDateToString(mEventData.eventDate));

			// A theme colour Color.parseColor can't read falls back to the app colour.
			try {
				tv_loading_get_ready.setTextColor(Color.parseColor(mEventData.themeColor));
			} catch (Exception ex) {
				tv_loading_get_ready.setTextColor(Color.parseColor(NDUser.getInstance(this).getAppColorString()));
			}

			// Set event image
			Picasso.with(this)
			.load(mEventData.eventImage)
			.into(iv_loading_event_image);

			// Start the animation for sentence "Get ready"
			startGetReadyAnimation();
		}
	}

	/**
	 * The function get views references for displaying the wanted fields
	 */
	private void getViewsID() {
		tv_loading_event_name = (TextView) findViewById(R.id.tv_loading_event_name);
		tv_loading_event_date = (TextView) findViewById(R.id.tv_loading_event_date);
		tv_loading_event_location = (TextView) findViewById(R.id.tv_loading_event_location);
		tv_loading_get_ready = (TextView) findViewById(R.id.tv_loading_get_ready);
		iv_loading_event_image = (ImageView) findViewById(R.id.iv_loading_event_image);
	}

	/**
	 * The function sets a timer that will close this activity -> activity will not be visible.
	 */
	private void setTimerToCloseActivity() {
		// A no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so finish() runs on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, FINISH_ACTIVITY_DELAY_MILLISECONDS);
	}

	/**
	 * The function just runs a simple Scale-Up animation for the sentence "Get Ready".
	 */
	private void startGetReadyAnimation() {
		Animation scaleUp = AnimationUtils.loadAnimation(this, R.anim.loading_scale);
		// true makes the set's animations share one interpolator. Fill is enabled so the set's
		// fill settings are honoured.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setFillEnabled(true);
		animSet.addAnimation(scaleUp);
		tv_loading_get_ready.startAnimation(animSet);
	}
}
