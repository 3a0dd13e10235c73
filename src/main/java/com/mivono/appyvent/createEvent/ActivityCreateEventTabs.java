/*
 * Runs a step-by-step event-creation wizard. It first posts a start request, stores the reply in a
 * static field, and only then builds a non-swipeable pager of steps. Next advances only when the
 * current step reports its mandatory fields filled. On the last step every attached fragment must
 * save successfully before the static request object is posted to finish creation. If sImageFile
 * is set, an AsyncTask uploads it as multipart data to a URL keyed by the returned event key
 * before the activity returns the event code as its result; otherwise it returns the code at once.
 */
package com.mivono.appyvent.createEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.appyvent.Objects.network.receive.CreateEventReceived;
import com.mivono.appyvent.Objects.network.receive.FinishCreateEventReceived;
import com.mivono.appyvent.Objects.network.receive.ImageUploadReceived;
import com.mivono.appyvent.Objects.network.send.ProfileSettingsGet;
import com.mivono.appyvent.Objects.network.send.SendFinishCreateEvent;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.profile.FragmentBase;
import com.mivono.appyvent.utils.AndroidMultiPartEntity;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.mivono.appyvent.views.NotSwipeableViewPager;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ActivityCreateEventTabs extends AppCompatActivity {

	/**
	 * A null value means no image is attached; finishCreateEvent checks it after the finish
	 * request to decide whether the upload task runs.
	 */
	public static File sImageFile;
	public static SendFinishCreateEvent sSendFinishCreateEvent;
	/**
	 * Starts as an empty instance so reads before the start reply arrive do not hit null; the
	 * server reply replaces it.
	 */
	public static CreateEventReceived sCreateEventReceived = new CreateEventReceived();

	private NotSwipeableViewPager pager;
	private TextView tv_create_event_position;
	private Button bt_create_event_back,bt_create_event_next;
	private RelativeLayout rl_create_event_background;
	private AdapterTabsPagerCreateEvent adapter;
	/**
	 * The multipart body length, set just before the upload request, used to turn bytes sent into
	 * a percentage.
	 */
	long totalSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Static fields outlive the activity instance, so they are reset here to keep a previous
		// run's image or request out of this one.
		sImageFile = null;
		sSendFinishCreateEvent = new SendFinishCreateEvent(this);

		setContentView(R.layout.activity_create_event_main);

		getViewsID();
		setDataToViews();
		// The request is asynchronous; the pager adapter exists only after the start request
		// succeeds in its callback.
		getDataFromServer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		return true;
	}

	/**
	 * Example with four steps: on item 1, Next moves to item 2; on item 3 (the last), it calls
	 * finishCreateEvent instead. A step whose mandatory fields are not filled blocks both cases.
	 */
	public void onNext(View view) {
		FragmentBase fragment = (FragmentBase) adapter.getItem(pager.getCurrentItem());
		if(!fragment.isMandatoryFilled())
			return;
		if(pager.getCurrentItem()<adapter.getCount()-1){
			pager.setCurrentItem(pager.getCurrentItem()+1, true);
		}else{
			finishCreateEvent();
		}
	}

	public void onBack(View view) {
		// On page 0 the target is -1, which ViewPager clamps to 0; the back button is hidden there
		// anyway.
		pager.setCurrentItem(pager.getCurrentItem()-1, true);
	}
	public void onExit(View view) {
		finish();
	}

	/**
	 * Left empty so the system back key cannot leave the wizard; onExit is the way out.
	 */
	@Override
	public void onBackPressed() {
		//disable back
	}

	/*
	 * init views
	 */
	private void getViewsID() {
		pager = (NotSwipeableViewPager) findViewById(R.id.pager);
		tv_create_event_position = (TextView) findViewById(R.id.tv_create_event_position);
		bt_create_event_back = (Button) findViewById(R.id.bt_create_event_back);
		bt_create_event_next = (Button) findViewById(R.id.bt_create_event_next);
		rl_create_event_background = (RelativeLayout) findViewById(R.id.rl_create_event_background);
	}

	/*
	 * set the views
	 */
	private void setDataToViews() {
	}

	/**
	 * change the background image
	 * @param url
	 */
	public void changeBackground(String url){
		// Loads asynchronously; on success the bitmap becomes the background of the root layout,
		// and on failure the background is left unchanged.
		Picasso.with(this).load(url).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				Drawable d = new BitmapDrawable(getResources(), bitmap);
				rl_create_event_background.setBackground(d);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {


			}



		});

	}
	private void setViewPagerAdapter(final int page) {
		adapter = new AdapterTabsPagerCreateEvent(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one attached, so their fragments
		// stay in the fragment manager.
		pager.setOffscreenPageLimit(3);
		pager.setCurrentItem(page,true);
		pager.setPagingEnabled(false);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Example: moving to position 2 of 5 shows the fraction built from "3" and "5".
				// The back button appears after the first page, and the last page relabels Next as
				// Finish.
				tv_create_event_position.setText(Utils.getFractionText(""+(position+1), ""+adapter.getCount()));
				if(position>0){
					bt_create_event_back.setVisibility(View.VISIBLE);
				}else{
					bt_create_event_back.setVisibility(View.GONE);
				}
				if(position < adapter.getCount()-1){
					bt_create_event_next.setText(getString(R.string.general_next));
				}else{
					bt_create_event_next.setText(getString(R.string.general_finish));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The listener is added after setCurrentItem, so it does not report the starting page; the
		// label is set here by hand.
		tv_create_event_position.setText(Utils.getFractionText(""+(page+1), ""+adapter.getCount()));
		bt_create_event_back.setVisibility(View.GONE);
	}

	/**
	 * finish the activity with the created event code as result
	 *
	 * @param eventCode
	 */
	private void finishCreateEventWithData(String eventCode) {
		// Closes the dialog opened in finishCreateEvent and returns the event code to the caller
		// under the "event_id" extra.
		Utils.stopProgressDialog();
		Toast.makeText(ActivityCreateEventTabs.this,getString(R.string.saved),Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.putExtra("event_id", eventCode);
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * Lets anonymous callbacks reach the activity, since this inside them refers to the callback.
	 */
	private Activity getActivity(){
		return this;
	}

	/**
	 * send post to server to save the data and finish ceate event
	 */

	public void finishCreateEvent() {
		//first check if there is could be problem with data
		Utils.startProgressDialog(this, getString(R.string.general_loading), false);

		// Each attached fragment must save; the first one whose onSave returns false closes the
		// dialog and aborts the request. Null entries in the fragment list are skipped.
		if(getSupportFragmentManager()!=null && getSupportFragmentManager().getFragments()!=null){
			for (Fragment currentFragment : getSupportFragmentManager().getFragments()) {

				if(currentFragment != null && !((FragmentBase)currentFragment).onSave()){
					Utils.stopProgressDialog();
					return;
				}
			}
		}
		// Fills the fields the steps do not supply: the label from resources and a fixed event
		// type.
		sSendFinishCreateEvent.postData.whitelabel = getString(R.string.label);
		sSendFinishCreateEvent.postData.eventType = "wedding";

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// set your desired log level
		logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
				.client(httpClient.build())
                .build();

		FinishCreateEvent service = retrofit.create(FinishCreateEvent.class );
		Call<FinishCreateEventReceived> call = service.send(sSendFinishCreateEvent);
        call.enqueue(new Callback<FinishCreateEventReceived>() {
            @Override
            public void onResponse(Call<FinishCreateEventReceived> call, Response<FinishCreateEventReceived> response) {
                // When the helper reports an error response, nothing further runs.
                if (Utils.handleServerErrorResponse(getActivity(), response)) {
                    return;
                }

                final FinishCreateEventReceived receive = response.body();
                if (sImageFile == null) {
                    //no image was selected - finish activity
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finishCreateEventWithData(receive.data.eventCode);
                        }
                    });
                } else {
                    //an image selected, try to upload it and finish activity
                    new UploadFileToServer(receive.data.eventKey, receive.data.eventCode).execute();
                }

            }

            @Override
            public void onFailure(Call<FinishCreateEventReceived> call, Throwable t) {
                Utils.stopProgressDialog();
                Utils.showAlertView(ActivityCreateEventTabs.this, getString(R.string.general_error_title), t.getMessage());
            }


        });

	}


	/**
	 * Retrofit endpoint; its path is resolved against the api_url_v2 base URL, and the body is
	 * serialized by Gson.
	 */
	public interface FinishCreateEvent {
		@POST("event/finishCreateEvent")
		Call<FinishCreateEventReceived> send(@Body SendFinishCreateEvent postData);
	}

	/**
	 * Retrofit endpoint that starts creation and returns the data the pager steps are built from.
	 */
	public interface StartCreateEventInterface {
		@POST("event/startCreateEvent")
		Call<CreateEventReceived> send(@Body ProfileSettingsGet postData);
	}


	/*
	 * Get the tabs list and the information
	 */
	private void getDataFromServer() {
		Utils.startProgressDialog(this, getString(R.string.general_loading), false);

		ProfileSettingsGet p = new ProfileSettingsGet(this);


		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// set your desired log level
		logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		httpClient.addInterceptor(logging);

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getString(R.string.api_url_v2))
				.addConverterFactory(GsonConverterFactory.create())
				.client(httpClient.build())
				.build();


		StartCreateEventInterface service = retrofit.create(StartCreateEventInterface.class);
		Call<CreateEventReceived> call = service.send(p);
		call.enqueue(new Callback<CreateEventReceived>() {
			@Override
			public void onResponse(Call<CreateEventReceived> call, Response<CreateEventReceived> response) {
				Utils.stopProgressDialog();

				// The adapter is built only on a non-error response; otherwise the pager is left
				// without an adapter.
				if (!Utils.handleServerErrorResponse(ActivityCreateEventTabs.this, response)) {
					sCreateEventReceived = response.body();
					setViewPagerAdapter(0);
				}

			}
			@Override
			public void onFailure(Call<CreateEventReceived> call, Throwable t) {
				Utils.showAlertView(ActivityCreateEventTabs.this, getResources().getString(R.string.general_error_title), t.getMessage());
				Utils.stopProgressDialog();
			}
		});
	}


	/**
	 * Forward activity results to the fragments
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes each result to every attached fragment, skipping null entries, so the fragment
		// that started the request can handle it.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment frag : fragments) {
			if (frag != null)
				frag.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Background Async task to upload local file to URL
	 */
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

		private String mEventKey;
		private String mEventCode;

		/**
		 * The event key selects the upload URL, and the event code is what the activity finally
		 * returns.
		 */
		UploadFileToServer(String eventKey, String eventCode) {
			mEventKey = eventKey;
			mEventCode = eventCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Const.getUploadCoverPhotoUrl(ActivityCreateEventTabs.this, mEventKey));

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						// Float division avoids truncating to zero; for example, 50000 of 200000
						// bytes gives 0.25 × 100 = 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				//dafalut image
				if (sImageFile == null) {
					// Fallback when no file is set: the bundled icon is written to a file. If that
					// conversion throws, sImageFile stays null.
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

					try {
						sImageFile = Utils.convertBitmapToFile(ActivityCreateEventTabs.this, bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				entity.addPart("photo", new FileBody(sImageFile));
				entity.addPart("user_id", new StringBody(NDUser.getInstance(ActivityCreateEventTabs.this).getUserId()));
				// Read after both parts are added and before execute, so the transfer callbacks
				// during sending see the full length.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				// Only status 200 reads the body; any other status, and any IOException, leaves
				// the result null.
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = null;
				}

			} catch (IOException e) {
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			// The activity finishes with the event code whether or not the upload succeeded; the
			// toast then reports the upload outcome.
			finishCreateEventWithData(mEventCode);
			if (result == null) {
				Toast.makeText(ActivityCreateEventTabs.this, getString(R.string.dashboard_create_image_upload_failed), Toast.LENGTH_SHORT).show();
			} else {
				Gson gson = new Gson();
				ImageUploadReceived receive = gson.fromJson(result, ImageUploadReceived.class);
				// Comparing from the literal side means a null status counts as a failure.
				if ("ok".equals(receive.status)) {
					Toast.makeText(ActivityCreateEventTabs.this, getString(R.string.general_save_image_msg), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ActivityCreateEventTabs.this, getString(R.string.dashboard_create_image_upload_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
