/*
 * Shows and edits the signed-in user's profile on one tab of ActivityTabsProfile, reading from and
 * writing to that activity's static sProfileSettingsReceived (the loaded profile) and
 * sProfileSettingsSave (the profile to be saved). onCreateView must call getViewsIDs before
 * handleClicks and setDataToViews, because both use the view fields it binds. setDataToViews fills
 * the fields and, through handlePhoneNumberWithCountry, builds the country list that the prefix
 * methods and validate depend on. Social link buttons, the photo picker and the LinkedIn screen
 * return through onActivityResult. A chosen photo is scaled, written to a file and posted by
 * UploadFileToServer on a background thread.
 */
package com.mivono.appyvent.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivono.appyvent.Objects.Country;
import com.mivono.appyvent.Objects.network.receive.LinkedInProfile;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.CountrySpinnerArrayAdapter;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.classes.circularimageview.RoundTransform;
import com.mivono.appyvent.classes.segmentcontrol.SegmentedRadioGroupNoXml;
import com.mivono.appyvent.utils.ActivityImageGalleryCamera;
import com.mivono.appyvent.utils.ActivityLinkedIn;
import com.mivono.appyvent.utils.AndroidMultiPartEntity;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.DatePickerFragment;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile tab that the host activity drives through onSave, didDataChanged and
 * isMandatoryFilled. It assumes getActivity() is an ActivityTabsProfile, because the link handlers
 * cast it to call saveProfile.
 */
public class FragmentProfile extends FragmentBase{

	private static final String TAG = FragmentProfile.class.getSimpleName();
	/**
	 * Request codes that onActivityResult uses to tell the LinkedIn result from the image-picker
	 * result. They must stay distinct from each other.
	 */
	private static final int LINKEDIN_RESULT = 2;
	private static final int INTENT_GET_IMAGE = 1;
	/**
	 * Filled in by uploadFile once the multipart body is built, and read by the entity's progress
	 * listener to turn bytes sent into a percentage.
	 */
	long totalSize = 0;
	private EditText et_profile_first_name, et_profile_last_name, et_profile_email, et_profile_website, et_profile_bio,
			et_profile_minibio;
	private TextView et_profile_birthday;
	private RadioButton btnFemale, btnMale, btnUnknown;
	private ProgressBar mImageProgress;
	private SegmentedRadioGroupNoXml segment_profile_gender;
	/**
	 * Raw birthday string that is saved and compared, kept apart from the formatted text shown in
	 * et_profile_birthday. It is set from the loaded profile or from the date picker's callback.
	 */
	private String mBirthdayDate;
	private EditText mPhone;
	/**
	 * Four parallel resource arrays loaded in handlePhoneNumberWithCountry: index i of each
	 * describes the same country (name, region code for the flag asset, prefix, id). They stay
	 * null until that method runs.
	 */
	private String[] arrCountries;
	private String[] arrCountryRegions;
	private String[] arrMCC;
	private int[] arrCountrieIds;
	private EditText mEditTextMCC;
	private Button mSpinnerCountry;
	private Country mCurrentCountry;
	private CountrySpinnerArrayAdapter mCountryAdapter;
	private Button bt_profile_linkedIn,bt_profile_facebook, bt_profile_twitter;
	/**
	 * File that uploadFile sends when a photo was picked: the scaled copy, or the original path if
	 * writing the copy failed.
	 */
	private File destination;
	/**
	 * Null until a photo is picked in onActivityResult. uploadFile treats null as "no photo" and
	 * sends the app icon instead.
	 */
	private String mImagePath;

	CircularImageView imgNetwork;
	View rootView;
	/**
	 * Attached to the phone field in handlePhoneNumberWithCountry so that only digits can be
	 * entered.
	 */
	protected InputFilter phoneFilter = new InputFilter() {

		// Returning "" drops the whole inserted chunk when any character in it is not a digit;
		// returning null keeps it unchanged. Typing "5" passes, but pasting "12a3" inserts
		// nothing, not "123".
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (!Character.isDigit(source.charAt(i))) {
					return "";
				}
			}
			return null;
		}

	};

	/**
	 * Inflates a fresh layout on each call, then binds views, attaches listeners and fills the
	 * fields, in that order.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier call may still be attached to its old parent, so it is
		// detached before the field is replaced by a new inflation.
		if (rootView != null) {

			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		} catch (InflateException e) {
		}

		// Initialises the Facebook SDK here so that it is ready before connectToFacebook uses
		// LoginManager.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

		// set fragment elements
		getViewsIDs(rootView);
		// Needs the fields bound by getViewsIDs. setDataToViews then sets the initial checked
		// gender, which also runs the gender listener attached here.
		handleClicks();
		setDataToViews();
		return rootView;
	}

	private void handleClicks() {
		// The picker activity returns an image path under INTENT_GET_IMAGE, and onActivityResult
		// then uploads it.
		imgNetwork.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ActivityImageGalleryCamera.class);
				startActivityForResult(intent, INTENT_GET_IMAGE);
			}
		});
		et_profile_birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The picker writes the visible date into et_profile_birthday itself. The callback
				// only keeps the date string in mBirthdayDate, which onSave stores and
				// didDataChanged compares.
				DialogFragment newFragment = new DatePickerFragment(et_profile_birthday, -12,
						new DatePickerFragment.OnDateSelectedListener() {

					@Override
					public void onDateSelected(String date) {
						mBirthdayDate = date;
					}
				});
				newFragment.show(getFragmentManager(), "datepicker");
			}
		});
		// Segment indexes map as female 0, unknown 1, male 2, the same mapping setDataToViews
		// uses. Each choice restyles the icons through setSegmentItem and checks the matching
		// segment.
		segment_profile_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
													public void onCheckedChanged(RadioGroup group, int checkedId) {
														if (checkedId == R.id.btnFemale) {
															setSegmentItem(0);
															segment_profile_gender.setChecked(0);
														} else if (checkedId == R.id.btnMale) {
															setSegmentItem(2);
															segment_profile_gender.setChecked(2);
														} else if (checkedId == R.id.btnUnknown) {
															setSegmentItem(1);
															segment_profile_gender.setChecked(1);
														}
													}
												});
		// Lets the multi-line bio field receive a drag gesture instead of a scrolling ancestor
		// taking it.
		et_profile_bio.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int id = view.getId();
				if (id == R.id.et_profile_bio) {
					// While a finger is down on the bio, ancestors are told not to intercept the
					// events. ACTION_UP releases this so that the rest of the screen scrolls
					// normally again. Returning false still lets the EditText handle the touch
					// itself.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				// Handle EditText touch event.
				return false;
			}
		});

		// A selected button means linked (see setButtonLinked). Clicking it then clears the stored
		// id, saves at once and resets the button; otherwise it starts the connect flow. The
		// Facebook and Twitter buttons below follow the same pattern.
		bt_profile_linkedIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					ActivityTabsProfile.sProfileSettingsSave.profile.linkedin = "";
					((ActivityTabsProfile) getActivity()).saveProfile();
					setButtonNotLinked(bt_profile_linkedIn);
					
				} else {
					connectToLinkedIn();
				}
			}
		});
		
		bt_profile_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					ActivityTabsProfile.sProfileSettingsSave.profile.facebook = "";
					((ActivityTabsProfile) getActivity()).saveProfile();
					setButtonNotLinked(bt_profile_facebook);
					
				} else {
					connectToFacebook();
				}
			}
		});
		
		bt_profile_twitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					ActivityTabsProfile.sProfileSettingsSave.profile.twitter = "";
					((ActivityTabsProfile) getActivity()).saveProfile();
					setButtonNotLinked(bt_profile_twitter);
					
				} else {
					connectToTwitter();
				}
			}
		});
	}

	private void connectToLinkedIn(){
		Intent intent = new Intent(getActivity(), ActivityLinkedIn.class);
		startActivityForResult(intent, LINKEDIN_RESULT);
	}

	/**
	 * Created on each Facebook connect. onActivityResult forwards every result to it so that the
	 * login callback below can fire.
	 */
	private CallbackManager callbackManager;
	
	private void connectToFacebook(){
		// Registering on the shared LoginManager before logInWithReadPermissions means the result
		// of this login reaches this callback through callbackManager.
		callbackManager = CallbackManager.Factory.create();
		// Callback registration
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	
		    	// Right after login the current profile can still be null. In that case an error
		    	// alert is shown and nothing is stored. Cancel and error leave the button unlinked
		    	// with no message.
		    	Profile profile = Profile.getCurrentProfile();
		    	if (profile == null) {
					com.mivono.appyvent.utils.Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), getString(R.string.general_error_default));
		    	} else {
		    		ActivityTabsProfile.sProfileSettingsSave.profile.facebook = profile.getId();
		    		ActivityTabsProfile.sProfileSettingsSave.profile.facebookName = profile.getName();
		    		((ActivityTabsProfile) getActivity()).saveProfile();
		    		setButtonLinked(bt_profile_facebook);
		    	}
			    	
		    }

		    @Override
		    public void onCancel() {
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    }
		}); 
		// Passing the fragment lets the login activity's result come back to this fragment's
		// onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}
	/**
	 * Kept so that onActivityResult can pass auth results back to the client that started the
	 * flow.
	 */
	private TwitterAuthClient mTwitterAuthClient;
	
	private void connectToTwitter(){
		mTwitterAuthClient = new TwitterAuthClient();
		// The callback runs after onActivityResult hands the auth result to mTwitterAuthClient. On
		// success the user name, not a numeric id, is stored and saved at once.
		mTwitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
		    @Override
		    public void success(com.twitter.sdk.android.core.Result<TwitterSession> twitterSessionResult) {
		    	ActivityTabsProfile.sProfileSettingsSave.profile.twitter = twitterSessionResult.data.getUserName();
		    	((ActivityTabsProfile) getActivity()).saveProfile();
				setButtonLinked(bt_profile_twitter);
		    }

		    @Override
			public void failure(TwitterException exception) {
				exception.printStackTrace();
			}
		});
	}
	
	/**
	 * The selected state is the flag that the click handlers read to decide between unlinking and
	 * connecting. The colour and label only make it visible.
	 */
	private void setButtonLinked(Button button) {
		button.setSelected(true);
		button.setTextColor(getResources().getColor(R.color.whiteColor));
		button.setText(R.string.profile_unlink);
	}


	private void setButtonNotLinked(Button button) {
		button.setSelected(false);
		button.setTextColor(getResources().getColor(R.color.c_connections_link));
		button.setText(R.string.profile_link);
	}
	
	/**
	 * Returns false and changes nothing when a required name is empty. Otherwise it copies the
	 * fields into both the save copy and the received copy, so a later didDataChanged compares
	 * against the values just saved and returns false.
	 */
	@Override
	public boolean onSave() {

		// isMandatoryFilled shows its errors on the fields itself, so the caller only needs the
		// false result.
		boolean isValid = isMandatoryFilled();
		if (!isValid) {
			return false;
		}
		// set new data to the profile to be saved
		ActivityTabsProfile.sProfileSettingsSave.profile.firstName = et_profile_first_name.getText().toString();
		ActivityTabsProfile.sProfileSettingsSave.profile.lastName = et_profile_last_name.getText().toString();
		ActivityTabsProfile.sProfileSettingsSave.profile.minibio = et_profile_minibio.getText().toString();
		ActivityTabsProfile.sProfileSettingsSave.profile.bio = et_profile_bio.getText().toString();
		ActivityTabsProfile.sProfileSettingsSave.profile.birthday = mBirthdayDate;
		ActivityTabsProfile.sProfileSettingsSave.profile.gender = getGenderFromSpinner();
		ActivityTabsProfile.sProfileSettingsSave.profile.website = et_profile_website.getText().toString();
		ActivityTabsProfile.sProfileSettingsSave.profile.phone = mPhone.getText().toString();
		ActivityTabsProfile.sProfileSettingsSave.profile.prefix = mEditTextMCC.getText().toString();
		// mCurrentCountry is set by handlePhoneNumberWithCountry, the prefix methods and validate.
		// After an unknown prefix it is an empty Country, so whatever its name getter returns is
		// stored.
		ActivityTabsProfile.sProfileSettingsSave.profile.country = mCurrentCountry.getmCountryName();
		
		// set new Data to local data in activity
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.firstName = et_profile_first_name.getText()
				.toString();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.lastName = et_profile_last_name.getText().toString();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.minibio = et_profile_minibio.getText().toString();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.bio = et_profile_bio.getText().toString();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.birthday = mBirthdayDate;
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.gender = getGenderFromSpinner();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.website = et_profile_website.getText().toString();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.phone = mPhone.getText().toString();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.prefix = mEditTextMCC.getText().toString();
		ActivityTabsProfile.sProfileSettingsReceived.data.profile.country = mCurrentCountry.getmCountryName();

		return true;
	}

	/**
	 * Reports true as soon as any compared field differs from the loaded profile. With no loaded
	 * profile it reports false.
	 */
	@Override
	public boolean didDataChanged() {
		if (ActivityTabsProfile.sProfileSettingsReceived != null && ActivityTabsProfile.sProfileSettingsReceived.data != null
				&& ActivityTabsProfile.sProfileSettingsReceived.data.profile != null) {
			// Every compared field except birthday calls equals on the loaded value, so those
			// loaded strings must be non-null. Birthday uses TextUtils.equals because it can be
			// null, and null on both sides counts as unchanged.
			if (!ActivityTabsProfile.sProfileSettingsReceived.data.profile.firstName.equals(et_profile_first_name.getText().toString())
					|| !ActivityTabsProfile.sProfileSettingsReceived.data.profile.lastName.equals(et_profile_last_name.getText()
							.toString()) || !ActivityTabsProfile.sProfileSettingsReceived.data.profile.email.equals(et_profile_email.getText().toString())
					|| !ActivityTabsProfile.sProfileSettingsReceived.data.profile.minibio.equals(et_profile_minibio.getText().toString())
					|| !ActivityTabsProfile.sProfileSettingsReceived.data.profile.bio.equals(et_profile_bio.getText().toString())
					|| !TextUtils.equals(ActivityTabsProfile.sProfileSettingsReceived.data.profile.birthday, mBirthdayDate)
					|| !ActivityTabsProfile.sProfileSettingsReceived.data.profile.gender.equals(getGenderFromSpinner())
					|| !ActivityTabsProfile.sProfileSettingsReceived.data.profile.website.equals(et_profile_website.getText().toString())
					|| !ActivityTabsProfile.sProfileSettingsReceived.data.profile.phone.equals(mPhone.getText().toString())
					|| !ActivityTabsProfile.sProfileSettingsReceived.data.profile.prefix.equals(mEditTextMCC.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both name fields are checked before returning, so the user sees every missing field at once.
	 * A field holding only spaces counts as filled.
	 */
	@Override
	public boolean isMandatoryFilled() {
		boolean valid = true;
		int errorCounter = 0;
		if ("".equals(et_profile_first_name.getText().toString())) {
			// The cast expects the EditText's grandparent to be the TextInputLayout. Its hint
			// supplies the field name used in the required_field message.
			TextInputLayout parent = (TextInputLayout) et_profile_first_name.getParent().getParent();
			et_profile_first_name.setError(getString(R.string.required_field, parent.getHint().toString()));
			errorCounter++;
		}
		if ("".equals(et_profile_last_name.getText().toString())) {
			TextInputLayout parent = (TextInputLayout) et_profile_last_name.getParent().getParent();
			et_profile_last_name.setError(getString(R.string.required_field, parent.getHint().toString()));
			errorCounter++;
		}
		// Valid only when neither check added an error.
		return errorCounter <= 0;
	}

	/**
	 * Does nothing when no profile has been loaded. In that case the country arrays, adapter and
	 * mCurrentCountry stay unset, because handlePhoneNumberWithCountry is only called from here.
	 */
	private void setDataToViews() {
		if (ActivityTabsProfile.sProfileSettingsReceived != null && ActivityTabsProfile.sProfileSettingsReceived.data != null
				&& ActivityTabsProfile.sProfileSettingsReceived.data.profile != null) {
			et_profile_first_name.setText(ActivityTabsProfile.sProfileSettingsReceived.data.profile.firstName);
			et_profile_last_name.setText(ActivityTabsProfile.sProfileSettingsReceived.data.profile.lastName);
			et_profile_email.setText(ActivityTabsProfile.sProfileSettingsReceived.data.profile.email);
			et_profile_bio.setText(ActivityTabsProfile.sProfileSettingsReceived.data.profile.bio);
			et_profile_minibio.setText(ActivityTabsProfile.sProfileSettingsReceived.data.profile.minibio);
			// An empty or missing website is replaced by the settings_web_url text. didDataChanged
			// then sees that text as a change against the empty loaded value.
			if (ActivityTabsProfile.sProfileSettingsReceived.data.profile.website != null
					&& ActivityTabsProfile.sProfileSettingsReceived.data.profile.website.length() > 0) {
				et_profile_website.setText(ActivityTabsProfile.sProfileSettingsReceived.data.profile.website);
			} else {
				et_profile_website.setText(getString(R.string.settings_web_url));
			}
			// The stored form is parsed as yyyy-MM-dd and shown in the device's long date style.
			// For example, "1990-05-17" appears as "May 17, 1990" in US English. A parse failure
			// leaves convertedDate null.
			mBirthdayDate = ActivityTabsProfile.sProfileSettingsReceived.data.profile.birthday;

			// convert date to string
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date convertedDate = null;
			try {
				if (mBirthdayDate != null)
					convertedDate = dateFormat.parse(mBirthdayDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			System.out.println(convertedDate);
			DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
			// A missing or unreadable birthday leaves the field empty, not today's date.
			String date = convertedDate == null ? "" : formatter.format(convertedDate.getTime());
			et_profile_birthday.setText(date);

			// Any gender string other than the three cases leaves the segment as it was.
			switch (ActivityTabsProfile.sProfileSettingsReceived.data.profile.gender) {
			case "male":
				setSegmentItem(2);
				segment_profile_gender.setChecked(2);
				break;
			case "female":
				setSegmentItem(0);
				segment_profile_gender.setChecked(0);
				break;
			case "unknown":
				setSegmentItem(1);
				segment_profile_gender.setChecked(1);
				break;
			}

			// The phone setup must run here because it creates the arrays and adapter that onSave,
			// validate and the prefix methods rely on.
			handleImage(ActivityTabsProfile.sProfileSettingsReceived.data.profile.image);
			handlePhoneNumberWithCountry(ActivityTabsProfile.sProfileSettingsReceived.data.profile.phone,
					ActivityTabsProfile.sProfileSettingsReceived.data.profile.prefix);
			
			// For each network, a loaded id is copied into the save copy so that a later
			// saveProfile still carries links the user did not touch.
			if (TextUtils.isEmpty(ActivityTabsProfile.sProfileSettingsReceived.data.profile.twitter)) {
				setButtonNotLinked(bt_profile_twitter);
			} else {
				setButtonLinked(bt_profile_twitter);
				ActivityTabsProfile.sProfileSettingsSave.profile.twitter = ActivityTabsProfile.sProfileSettingsReceived.data.profile.twitter;
			}
			
			if (TextUtils.isEmpty(ActivityTabsProfile.sProfileSettingsReceived.data.profile.facebook)) {
				setButtonNotLinked(bt_profile_facebook);
			} else {
				setButtonLinked(bt_profile_facebook);
				ActivityTabsProfile.sProfileSettingsSave.profile.facebook = ActivityTabsProfile.sProfileSettingsReceived.data.profile.facebook;
			}
			
			if (TextUtils.isEmpty(ActivityTabsProfile.sProfileSettingsReceived.data.profile.linkedin)) {
				setButtonNotLinked(bt_profile_linkedIn);
			} else {
				setButtonLinked(bt_profile_linkedIn);
				ActivityTabsProfile.sProfileSettingsSave.profile.linkedin = ActivityTabsProfile.sProfileSettingsReceived.data.profile.linkedin;
			}
			
		}
	}

	/**
	 * Turns the checked radio id back into the stored gender string. When nothing is checked, the
	 * id is -1 and the result stays "unknown".
	 */
	@NonNull
	private String getGenderFromSpinner() {
		String gender = "unknown";
		int checkedId = segment_profile_gender.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.btnFemale:
			gender = "female";
			break;
		case R.id.btnUnknown:
			gender = "unknown";
			break;
		case R.id.btnMale:
			gender = "male";
			break;
		}
		return gender;
	}

	/**
	 * Sets up the phone and prefix fields, builds the country picker from the parallel arrays,
	 * then picks the starting country from the saved prefix or, when that is empty, from
	 * Utils.getPhonePrefix for the device.
	 */
	protected void handlePhoneNumberWithCountry(String phone, String prefix) {
		arrCountryRegions = getResources().getStringArray(R.array.country_regions);
		arrMCC = getResources().getStringArray(R.array.coutries_id_array);
		arrCountries = getResources().getStringArray(R.array.countries_array);
		arrCountrieIds = getResources().getIntArray(R.array.countries_id);
		mPhone.setOnEditorActionListener(new EmptyTextListener(mPhone));
		mPhone.setOnFocusChangeListener(new EmptyTextListener(mPhone));
		mPhone.setFilters(new InputFilter[] { phoneFilter });
		mPhone.setText(phone);

		mEditTextMCC.setOnEditorActionListener(new EmptyTextListener(mEditTextMCC));
		mEditTextMCC.setOnFocusChangeListener(new EmptyTextListener(mEditTextMCC));
		// The text watcher is attached before any text is set on the MCC field. mCountryAdapter
		// below must exist before the first prefix text arrives, because validate reads its map.
		mEditTextMCC.addTextChangedListener(new InputValidator(mEditTextMCC));

		ArrayList<Country> countries = new ArrayList<>();

		Country c;
		// Iterates by the name array's length and uses the same index in the other three arrays,
		// so they must have at least as many entries.
		int size = arrCountries.length;
		for (int i = 0; i < size; i++) {
			c = new Country();
			c.setCountryName(arrCountries[i]);
			c.setPrefix(arrMCC[i]);
			c.setcId(arrCountrieIds[i]);
			// The flag comes from the asset flags/<region>.png. If the asset cannot be read, the
			// country is still added without a flag.
			try {
				c.setmCountryFlag(Utils.getDrawableFromAssets(getActivity(),
						"flags/" + arrCountryRegions[i] + ".png"));
			} catch (IOException e) {
			}
			countries.add(c);
		}
		mCountryAdapter = new CountrySpinnerArrayAdapter(getActivity(), R.layout.country_spinner_row, countries);
		mSpinnerCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
				ab.setTitle("");
				// The tapped row gives the adapter's Country. Setting its prefix in the MCC field
				// also runs validate, which looks the prefix up again in the adapter's map.
				ab.setAdapter(mCountryAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCurrentCountry = mCountryAdapter.getCountry(whichButton);
						mEditTextMCC.setText(mCurrentCountry.getPrefix());
						mSpinnerCountry.setBackgroundDrawable(mCurrentCountry.getCountryFlag());
					}
				});
				ab.show();
			}
		});

		// Needs the arrays loaded above. prefix must match an entry of the prefix array exactly,
		// ignoring case, for a country to be chosen.
		setCountryFromPrefix(prefix == null || prefix.isEmpty() ? Utils.getPhonePrefix(getActivity())
				: prefix);
	}

	/**
	 * Matches on the country name, ignoring case. With no match, mCurrentCountry stays an empty
	 * Country and the flag and MCC field keep their old values.
	 */
	public void setCountryAndPrefix(String countryName) {
		mCurrentCountry = new Country();
		for (int i = 0; i < arrCountries.length; i++) {
			// Every matching index runs the body, so with duplicate names the last match sets the
			// flag and field text.
			if (countryName.equalsIgnoreCase(arrCountries[i])) {
				try {
					mCurrentCountry.setCountryName(arrCountries[i]);
					mCurrentCountry.setmCountryFlag(Utils.getDrawableFromAssets(getActivity(),
							"flags/" + arrCountryRegions[i] + ".png"));
					mCurrentCountry.setPrefix(arrMCC[i]);
					mCurrentCountry.setcId(arrCountrieIds[i]);

					mSpinnerCountry.setBackgroundDrawable(mCurrentCountry.getCountryFlag());

				} catch (IOException e) {
				}
				// This text change fires InputValidator and validate. They replace mCurrentCountry
				// with the adapter's map entry for the new text, or with an empty Country when the
				// map has none.
				mEditTextMCC.setText(mCurrentCountry.getPrefix());
			}
		}
	}

	/**
	 * Matches on the prefix string, ignoring case. With no match, mCurrentCountry is left as an
	 * empty Country and the flag and MCC text are unchanged.
	 */
	public void setCountryFromPrefix(String prefix) {
		mCurrentCountry = new Country();
		for (int i = 0; i < arrCountries.length; i++) {
			// Several countries can share one prefix string. Each match runs in turn, but validate
			// then settles mCurrentCountry on whichever Country the adapter's map holds for that
			// prefix.
			if (prefix.equalsIgnoreCase(arrMCC[i])) {
				try {
					mCurrentCountry.setCountryName(arrCountries[i]);
					mCurrentCountry.setmCountryFlag(Utils.getDrawableFromAssets(getActivity(),
							"flags/" + arrCountryRegions[i] + ".png"));
					mCurrentCountry.setPrefix(arrMCC[i]);
					mCurrentCountry.setcId(arrCountrieIds[i]);

					mSpinnerCountry.setBackgroundDrawable(mCurrentCountry.getCountryFlag());

				} catch (IOException e) {
				}
				// As in setCountryAndPrefix, this text change runs validate. mCurrentCountry ends
				// up as the adapter's entry for the prefix, or an empty Country.
				mEditTextMCC.setText(mCurrentCountry.getPrefix());
			}
		}
	}

	/**
	 * Only the MCC field is validated. A known prefix shows that country's flag; an unknown one
	 * shows the placeholder flag and leaves mCurrentCountry an empty Country.
	 */
	protected void validate(EditText et) {

		// Looks up the whole field text each time, so typing "4" and then "44" triggers two
		// lookups, and only an exact key in the adapter's map counts.
		if (et.getId() == R.id.emcc) {
			String mcc = et.getText().toString();
			HashMap<String, Country> cMap = mCountryAdapter.getCountriesMap();

			Country country = cMap.get(mcc);
			if (country != null) {
				mSpinnerCountry.setBackgroundDrawable(country.getCountryFlag());
				mCurrentCountry = country;
			} else {
				mSpinnerCountry.setBackgroundResource(R.drawable.flag_placeholder);
				mCurrentCountry = new Country();
			}
		}
	}

	private void handleImage(String imagePath) {
		// "No_imageUrl" is the loaded value for no picture, and the default_icon string replaces
		// it before the checks below.
		if (imagePath.equals("No_imageUrl")) {
			imagePath = getResources().getString(R.string.default_icon);
		}
		// Paths containing "saved_images" are local files decoded directly. The progress bar is
		// hidden whether or not the file exists.
		if (imagePath.contains("saved_images")) {
			File imgFile = new File(imagePath);
			if (imgFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				imgNetwork.setImageBitmap(myBitmap);
				imgNetwork.setBorderColor(getResources().getColor(R.color.whiteColor));
				imgNetwork.setBorderWidth(2);
			}
			mImageProgress.setVisibility(View.INVISIBLE);
		} else {
			// An empty path loads nothing and leaves the progress bar as it is. Otherwise Picasso
			// loads the path with a placeholder and a round transform into imgNetwork.
			if (imagePath.length() > 0) {
				Picasso.with(getActivity()).load(imagePath).placeholder(R.drawable.settings_user_placeholder)
						.transform(new RoundTransform()).into(imgNetwork, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {
								// The load can finish after the fragment has left its activity.
								// getActivity() is then null, and getResources would throw, so the
								// view updates are skipped.
								if(getActivity() != null) {
									mImageProgress.setVisibility(View.INVISIBLE);
									imgNetwork.setBorderColor(getResources().getColor(R.color.whiteColor));
									imgNetwork.setBorderWidth(2);
								}
							}

							@Override
							public void onError() {
								if(getActivity() != null) {
									mImageProgress.setVisibility(View.INVISIBLE);
								}
							}
						});
			}
		}
	}

	/**
	 * Binds every view field from the inflated layout and tints the gender segment with
	 * ActivityTabsProfile.mColor.
	 */
	private void getViewsIDs(View rootView) {
		mImageProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		imgNetwork = (CircularImageView) rootView.findViewById(R.id.userImageBtn);
		et_profile_first_name = (EditText) rootView.findViewById(R.id.et_profile_first_name);
		et_profile_last_name = (EditText) rootView.findViewById(R.id.et_profile_last_name);
		et_profile_email = (EditText) rootView.findViewById(R.id.et_profile_email);
		et_profile_website = (EditText) rootView.findViewById(R.id.et_profile_website);
		et_profile_bio = (EditText) rootView.findViewById(R.id.et_profile_bio);
		et_profile_minibio = (EditText) rootView.findViewById(R.id.et_profile_minibio);
		et_profile_birthday = (TextView) rootView.findViewById(R.id.et_profile_birthday);
		segment_profile_gender = (SegmentedRadioGroupNoXml) rootView.findViewById(R.id.segment_profile_gender);
		segment_profile_gender.setColor(ActivityTabsProfile.mColor);
		btnFemale = (RadioButton) rootView.findViewById(R.id.btnFemale);
		btnMale = (RadioButton) rootView.findViewById(R.id.btnMale);
		btnUnknown = (RadioButton) rootView.findViewById(R.id.btnUnknown);
		mPhone = (EditText) rootView.findViewById(R.id.ephone);
		mSpinnerCountry = (Button) rootView.findViewById(R.id.country_icon_button);
		bt_profile_linkedIn = (Button)rootView.findViewById(R.id.bt_profile_linkedIn);
		bt_profile_facebook = (Button)rootView.findViewById(R.id.bt_profile_facebook);
		bt_profile_twitter = (Button)rootView.findViewById(R.id.bt_profile_twitter);
		mEditTextMCC = (EditText) rootView.findViewById(R.id.emcc);
	}

	/**
	 * 0 shows female selected and 2 shows male selected; any other value shows unknown. The
	 * unselected icons and the unknown label take ActivityTabsProfile.mColor, while a selected
	 * unknown label turns white.
	 */
	private void setSegmentItem(int itemNumber) {
		if (itemNumber == 0) {
			btnFemale.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_female, 0, 0);
			Drawable dr = Utils.setFilterColor(getResources().getDrawable(R.drawable.icon_man_not_selected), ActivityTabsProfile.mColor);
			btnMale.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
			btnUnknown.setTextColor(ActivityTabsProfile.mColor);

			btnFemale.setChecked(true);
			btnMale.setChecked(false);
			btnUnknown.setChecked(false);

		} else if (itemNumber == 2) {
			btnMale.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_man, 0, 0);
			Drawable dr = Utils.setFilterColor(getResources().getDrawable(R.drawable.icon_female_not_selected), ActivityTabsProfile.mColor);
			btnFemale.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
			btnUnknown.setTextColor(ActivityTabsProfile.mColor);

			btnFemale.setChecked(false);
			btnMale.setChecked(true);
			btnUnknown.setChecked(false);

		} else {
			btnMale.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_man_not_selected, 0, 0);
			btnFemale.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_female_not_selected, 0, 0);
			btnUnknown.setTextColor(Color.WHITE);

			btnFemale.setChecked(false);
			btnMale.setChecked(false);
			btnUnknown.setChecked(true);
		}
	}

	/**
	 * Results are handed to the Twitter and Facebook clients first, before the cancel check, so
	 * that those SDKs also see cancellations and their own request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTwitterAuthClient != null) {
			mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
		
		if(callbackManager != null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// A cancelled picker or LinkedIn screen changes nothing. Any other result code is handled
		// as success.
		if (resultCode == Activity.RESULT_CANCELED)
			return;

		switch (requestCode) {

		case LINKEDIN_RESULT:
			LinkedInProfile mLinkedInData = (LinkedInProfile)data.getSerializableExtra("linked_in");
			// Keeps only the text after the last "/" of the public profile URL. For example,
			// "a/b/c" becomes "c". Summary and headline are stored too, then the profile is saved
			// at once.
			ActivityTabsProfile.sProfileSettingsSave.profile.linkedin = mLinkedInData.publicProfileUrl.substring(mLinkedInData.publicProfileUrl.lastIndexOf("/")+1);
			ActivityTabsProfile.sProfileSettingsSave.profile.linkedinSummary = mLinkedInData.summary;
			ActivityTabsProfile.sProfileSettingsSave.profile.linkedinHeadline = mLinkedInData.headline;
			
			((ActivityTabsProfile) getActivity()).saveProfile();
			setButtonLinked(bt_profile_linkedIn);
			break;
			
		case INTENT_GET_IMAGE:
			// The picker returns its result as an "image_path" string, which is resolved to a file
			// path before use.
			Uri imageUri = Uri.parse(data.getStringExtra("image_path"));
			if (imageUri == null) {
				Utils.showAlertView(getActivity(), getActivity().getResources().getString(R.string.app_name),
						getActivity().getResources().getString(R.string.logout_crop_error));

			} else {
				String pathToImage = Utils.getRealPathFromURI(getActivity(), imageUri);
				destination = new File(pathToImage);
				mImagePath = pathToImage;
				// Scales to exactly 300x300, so pictures that are not square are stretched. The
				// scaled bitmap is shown right away, before the upload starts.
				Bitmap scaled = Bitmap.createScaledBitmap(Utils.fileToBitmap(pathToImage), 300, 300, true);
				imgNetwork.setImageBitmap(scaled);

				try {
					// If writing the scaled copy fails, destination keeps the original file set
					// above, and that is what gets uploaded.
					destination = Utils.convertBitmapToFile(getActivity(), scaled);
				} catch (IOException e) {
					e.printStackTrace();
				}

				String imgFileName = "progile.jpeg";
				String userId = NDUser.getInstance(getActivity()).getUserId();
				// A new task is created for each pick, since an AsyncTask instance can execute
				// only once.
				new UploadFileToServer(userId, imgFileName).execute();

			}
			break;
		}
	}

	/**
	 * Posts the profile photo and user id as a multipart request. The view updates happen in the
	 * UI-thread callbacks, and the network call runs in doInBackground.
	 */
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		private String imageName;
		private String mUserId;

		public UploadFileToServer(String userId, String imgFileName) {
			mUserId = userId;
			imageName = imgFileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the upload starts. onPostExecute or an image load hides
			// the bar again.
			mImageProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected String doInBackground(Void... params) {
			// The return value is either the response body or an error text, and onPostExecute
			// parses it as JSON.
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Const.getUploadProfilePhotoUrl(getActivity()));
			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Converts bytes sent into a percentage of totalSize. For example,
								// 50,000 of 200,000 bytes gives 25. onProgressUpdate ignores the
								// values.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				File sourceFile = null;
				// With no picked photo, the app's icon resource is written to a file and sent
				// instead, and mImagePath is set to the default_icon string.
				if (mImagePath == null) {
					mImagePath = getResources().getString(R.string.default_icon);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					try {
						sourceFile = Utils.convertBitmapToFile(getActivity(), bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					sourceFile = new File(mImagePath);
					// The file sent is destination, the scaled copy written in onActivityResult,
					// not the file at mImagePath.
					sourceFile = destination;
				}
				// Adding file data to http body
				entity.addPart("photo", new FileBody(sourceFile));
				entity.addPart("user_id", new StringBody(mUserId));

				// The length is read after both parts are added, so the percentage covers the
				// whole body.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);
				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				// Only HTTP 200 returns the body. Other statuses and the exceptions below return
				// plain text, which onPostExecute fails to parse as JSON.
				if (statusCode == HttpStatus.SC_OK) {								
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: " + statusCode;
				}
			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Non-JSON results, such as the error texts from uploadFile, throw JSONException and
			// only hide the progress bar. The new photo name is stored only when the status is
			// "ok"; any other status also just hides the progress bar.
			Log.e(TAG, "Response from server: " + result);
			try {
				JSONObject resultObj = new JSONObject(result);
				assert resultObj != null;
				if (resultObj.getString("status").equalsIgnoreCase("ok")) {
					String photoName = resultObj.getJSONObject("data").getString("photo");
					// Stores the server's photo name on the shared NDUser instance and re-enables
					// the picture view.
					NDUser.getInstance(getActivity()).setImagePath(photoName);
					mImageProgress.setVisibility(View.INVISIBLE);
					imgNetwork.setEnabled(true);
				} else {
					mImageProgress.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mImageProgress.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Used as both the editor-action and focus listener for the phone and MCC fields. Only the
	 * phone field's Done action does anything.
	 */
	public class EmptyTextListener implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

		private EditText et;

		public EmptyTextListener(EditText editText) {
			et = editText;
		}

		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// The IME_ACTION_NEXT test is already excluded by the DONE test. The effect is that
			// Done on the phone field hides the keyboard and consumes the action.
			if (actionId != EditorInfo.IME_ACTION_NEXT && et.getId() == R.id.ephone
					&& actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				return true;
			}
			// Returning false leaves every other action, including Next on either field, to the
			// default handling such as moving focus.
			return false;
		}

		public void onFocusChange(View view, boolean hasFocus) {
		}
	}

	/**
	 * Runs validate on every non-empty change to the watched field, whether typed, chosen in the
	 * country dialog or set by the prefix methods.
	 */
	protected class InputValidator implements TextWatcher {
		private EditText et;

		public InputValidator(EditText editText) {
			et = editText;
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing the field skips validation, so the flag and mCurrentCountry keep the last
			// matched country. Deleting "44" down to "4" still validates "4".
			if (s.length() != 0)
				validate(et);
		}
	}
}
