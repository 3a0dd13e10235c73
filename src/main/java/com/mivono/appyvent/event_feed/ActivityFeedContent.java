/*
 * Shows one event feed item (a photo, a text post or a movie) with its uploader, like and comment
 * counts, the people who liked it and its comments, and lets the user like it, comment, report or
 * delete it, share it or save its image. onCreate builds a first item either from a push payload,
 * which carries only ids and a theme color, or from extras passed by the feed list.
 * getContentFromServer then fetches the full item, likes and comments and re-runs setDataToViews
 * with the fresh copy. The header picture sits behind a ListView whose first row is a placeholder
 * of the same height, so scrolling the list slides the header up until only the action bar height
 * is left. Likes, new comments and reports set dataChanged, and onBack then hands the updated item
 * and its cell_position back to the caller.
 */
package com.mivono.appyvent.event_feed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.CommentsListAdapter;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.json.JSONCommentsNode;
import com.mivono.appyvent.json.JSONEventFeedNode;
import com.mivono.appyvent.listeners.OnCheerEventListener;
import com.mivono.appyvent.peoples.ActivityTabsPerson;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomRequest;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so the write-storage request made by saveImageToGallery
 * reports back to onPermissionsGranted.
 */
public class ActivityFeedContent extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = ActivityFeedContent.class.getSimpleName();
    /**
     * Mirrors what setFullScreen last applied; the fullscreen button reads it to toggle a portrait
     * video's header between full screen height and square.
     */
    private boolean     					mIsFullScreen;																   
	private ListView mListView;
	private View mHeader;
	private ImageView mHeaderPicture;
	private ImageView mHeaderLogo;
	private TextView mTxtCheers;
	private	TextView mTxtComments;
	private	TextView mTxtTime;
	private View mPlaceHolderView;
	/**
	 * Reused buffer for resolving the theme's actionBarSize in getActionBarHeight.
	 */
	private TypedValue mTypedValue = new TypedValue();
	private AccelerateDecelerateInterpolator mSmoothInterpolator;
	/**
	 * Scratch rectangles reused by interpolate on every scroll callback instead of allocating new
	 * ones.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();
	
	String mItemId;
	
    /**
     * Set to the screen width in onCreate, so the header, the list placeholder and the likes
     * margin view are all square to the screen width.
     */
    private int mHeaderHeight;
    /**
     * Most negative Y translation the header may take. With a 1080 px screen width and a 168 px
     * action bar this is -1080 + 168 = -912, leaving 168 px of header visible.
     */
    private int mMinHeaderTranslation;
	
	private ImageButton		cherBtn;
	private ImageButton		commentBtn;
	private ImageButton		moreBtn;
	private TextView                                  tv_boring_feed_text;
	private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 11;
	
	/**
	 * Filled after the thumbnail and again after the main image loads into the header;
	 * saveImageToGallery writes whichever one is current, and it is null until the first load
	 * succeeds.
	 */
	Bitmap mainImageBitmap = null;
	Bitmap iconImageBitmap = null;
	
	private LinearLayout 	mToolbarView;
	
	EditText 								mCommentTV;
	Button 									mPostBtn;
	
	ArrayList<JSONCommentsNode> 			listDataArr;
	/**
	 * Raw likes array from the server; each like view stores its index, and its click handler
	 * looks up user_id at that same index here.
	 */
	JSONArray								JSONLikedDataArr = null;
	/**
	 * Raw comments array from the server; after a comment is posted, its being null or empty means
	 * the list still shows the no-comments placeholder.
	 */
	JSONArray								JSONCommentsDataArr = null;
	private CommentsListAdapter 				mAdapter;
	
	private EventData						mEventData;
	private JSONEventFeedNode 				mData;
	/**
	 * Position of the item in the caller's list, sent back unchanged in onBack; it stays 0 when
	 * the screen was opened from a push.
	 */
	private int                             mCellPosition;
	private CircularImageView            	mUploaderIV;
	TextView                                  mUploaderTV;
	
	/** Progress bar  */
	ProgressBar		mImageProgress;
	ProgressBar		mCommentsProgress;
	/** true if there are any changes */
	private boolean dataChanged;
	/**
	 * Assigned in setupActionBar, which runs only from setDataToViews; setFullScreen hides and
	 * shows it.
	 */
	private                                    ActionBar mActionBar;
	private                                    LinearLayout messageView;
	public Boolean shouldEnablePublicProfile = true;
    private                                    VideoView vv_video;
    private                                    Button bt_fullscreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header height and its collapse limit are computed before any view or list code reads
		// them.
		super.onCreate(savedInstanceState);
		mSmoothInterpolator = new AccelerateDecelerateInterpolator();

        mHeaderHeight = Utils.getScreenWidth();
        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();
        setContentView(R.layout.activity_feed_content);
        System.gc();

        // Every view field must be found here before setDataToViews, handleClicks or setupListView
        // touches it.
        getViewsIds();

        // Push launch: only the ids and the theme color are known, so the views are not filled
        // until the server response calls setDataToViews.
        if ("push".equals(getIntent().getAction())) {
            PushObject po = (PushObject) getIntent().getSerializableExtra("push");
            mData = new JSONEventFeedNode(po.item_id);
            mEventData = new EventData();
            mEventData.eventId = po.event_id;
            mEventData.eventKey = po.event_key;
            mEventData.themeColor = po.themeColor;
        } else {
            // Feed launch: the passed item is shown at once and then refreshed from the server;
            // setDataToViews finishes the activity if either extra is missing.
            mData = (JSONEventFeedNode) getIntent().getSerializableExtra("feed_content");
            mEventData = (EventData)getIntent().getSerializableExtra("event_data");
            mCellPosition = getIntent().getIntExtra("cell_position", 0);
            setDataToViews();
        }
        // getContentFromServer sends nothing when mEventData is null.
        getContentFromServer(mData.get_imageId());
        handleClicks();
        // Creates mPlaceHolderView, which setLikesFromArr later fills with like views when the
        // server answer arrives.
        setupListView(getLayoutInflater());
	}

    @Override
    public void onStop() {
        super.onStop();
        // Drops any landscape request made by the fullscreen button, so the screen comes back in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /** Cancels all pending requests by the specified TAG, it is important
	 *  to specify a TAG so that the pending/ongoing requests can be cancelled.
	 */
	
	@Override
	public void onDestroy () {
		super.onDestroy();
		NDapplication.getInstance().cancelPendingRequests(TAG);
	}

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the message bar and the action bar, and portrait brings them back; other
        // orientations change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false);
        }
    }

    @Override
    public void onBackPressed () {
        onBack();
    }
    
    private void onBack () {
        // The item goes back only when something changed; otherwise the caller gets the activity's
        // default result of RESULT_CANCELED.
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("cell_position", mCellPosition);
            intent.putExtra("feed_content", mData);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

	private void handleClicks () {
		cherBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The item is marked changed before the request is sent, so even a failed cheer
                // makes onBack return the item.
                dataChanged = true;
                CheerHandler cheerHandler = new CheerHandler(ActivityFeedContent.this);
                // The item id must parse as an int; a non-numeric id throws NumberFormatException
                // here.
                int itemId = Integer.parseInt(mData.get_imageId());
                // The button's selected state mirrors the current like, so the request asks for
                // the opposite state.
                cheerHandler.makeJsonLikeUnLike(!v.isSelected(), itemId, mCellPosition, mEventData.eventKey, new OnCheerEventListener() {
                    @Override
                    public void onCheerEvent(int itemId, int pos, boolean isLike) {
                        if (isLike) {
                            // The new count comes from the displayed text plus one, e.g. "12"
                            // becomes 13; mData is updated too, so onBack returns the new count.
                            int likes = Integer.parseInt(mTxtCheers.getText().toString());
                            likes++;
                            mData.set_likes(String.valueOf(likes));
                            mData.set_isLike("1");
                            mTxtCheers.setText(String.valueOf(likes));
                            cherBtn.setSelected(true);
                            Utils.setFilterColor(cherBtn, mEventData.themeColor);
                        } else {
                            // Same as above in reverse, e.g. "12" becomes 11, and the like flag is
                            // stored as "0".
                            int likes = Integer.parseInt(mTxtCheers.getText().toString());
                            likes--;
                            mData.set_likes(String.valueOf(likes));
                            mData.set_isLike("0");
                            mTxtCheers.setText(String.valueOf(likes));
                            cherBtn.setSelected(false);
                            Utils.setFilterColor(cherBtn, "");
                        }
                    }
                });
			}
		});
		
		commentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Focus goes to the comment field first so the soft keyboard opens attached to it.
				mCommentTV.requestFocus();
				showKeyBoard();
			}
		});
		
		mPostBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkComment();
			}
		});
	}
	
	/**
	 * Looks up the views every screen uses; the video views are looked up later in handleVideo,
	 * and only for movie items.
	 */
	private void getViewsIds () {
		mListView = (ListView) findViewById(R.id.listview);
		messageView = (LinearLayout) findViewById(R.id.messageView);
		mHeader = findViewById(R.id.header);
		mHeaderPicture = (ImageView) findViewById(R.id.header_picture);
		mHeaderLogo = (ImageView) findViewById(R.id.header_logo);
		mUploaderTV = (TextView) findViewById(R.id.uploaderName);
		mUploaderIV = (CircularImageView) findViewById(R.id.iconImage);
		mImageProgress = (ProgressBar) findViewById(R.id.progressBar);
		mCommentsProgress = (android.widget.ProgressBar) findViewById(R.id.btnProgressBar);
		mCommentTV = (EditText) findViewById(R.id.commentTV);
		cherBtn = (ImageButton) findViewById(R.id.cheerBtn);
		commentBtn = (ImageButton) findViewById(R.id.commentBtn);
		moreBtn = (ImageButton) findViewById(R.id.moreBtn);
		mToolbarView = (LinearLayout) findViewById(R.id.toolbarView);
		mTxtCheers = (TextView) findViewById(R.id.cheerTxt);
		mTxtComments = (TextView) findViewById(R.id.commentTxt);
		mTxtTime = (TextView) findViewById(R.id.timeTxt);
        tv_boring_feed_text = (TextView) findViewById(R.id.tv_boring_feed_text);
		mPostBtn = (Button) findViewById(R.id.postBtn);
	}

	private void setDataToViews () {
		// Without both an item and its event nothing can be shown, e.g. a launch without extras,
		// so the screen closes.
		if (mData == null || mEventData == null) {
			finish();
			return;
		}
        // For feed launches this runs twice, once from onCreate and once with the server copy, so
        // the action bar, image loads and video setup are all redone with fresh data.
        setupActionBar();
		ViewGroup.LayoutParams params = mHeader.getLayoutParams();
		// Makes the header square to the screen width, the same height the list placeholder
		// reserves.
		params.height = mHeaderHeight;
        mUploaderTV.setText(mData.get_uploader());
        mImageProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.orangeColor),
                PorterDuff.Mode.SRC_IN);
        mCommentsProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.orangeColor),
                PorterDuff.Mode.SRC_IN);
        // "1" means liked; any other integer means not liked, and a non-numeric value throws
        // NumberFormatException.
        int intLiked = Integer.parseInt(mData.get_isLike());
        boolean isLiked = false;
        if (intLiked == 1) {
            isLiked = true;
        }
        cherBtn.setSelected(isLiked);
        if (isLiked) {
            Utils.setFilterColor(cherBtn, mEventData.themeColor);
        } else {
            Utils.setFilterColor(cherBtn, "");
        }
		mTxtCheers.setText(mData.get_likes());
		mTxtComments.setText(mData.get_commentsCount());
		mTxtTime.setText(Utils.convertDateToTimePass(mData.get_dateStr()));

        // For text posts the main image field holds a link that Utils.getColorFromLink turns into
        // the background color, and the text color is picked to contrast with it.
        if ("text".equals(mData.get_type()) && !Utils.isEmpty(mData.get_comment())) {
            // Pick a readable text color against the background color
            int color = Utils.getColorFromLink(mData.get_mainImage());
            if (Utils.isColorDark(color)) {
                tv_boring_feed_text.setTextColor(Color.WHITE);
            } else {
                tv_boring_feed_text.setTextColor(Color.BLACK);
            }
            tv_boring_feed_text.setText(
                    Utils.convertUTF8EncodedStringToNormalString(mData.get_comment()));
        }
		
		// A Target is used instead of loading straight into the view so the uploader bitmap is
		// kept in iconImageBitmap as well.
		Target targetIcon = new Target() {
			@Override
			public void onPrepareLoad(Drawable arg0) {}
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				iconImageBitmap = bitmap;
				mUploaderIV.setImageBitmap(iconImageBitmap);
			}
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {}
		};
		
		Picasso.with(this)
			.load(mData.get_uploaderPhotoPath())
			.placeholder(R.color.whiteColor)
			.into(targetIcon);
		// Spinner shows while the header picture loads; each success callback below hides it
		// again.
		mImageProgress.setVisibility(View.VISIBLE);
		// Two-stage load: the thumbnail comes first, then the main image loads with the thumbnail
		// as its placeholder, so the header never goes blank between them.
		Picasso.with(this) //does show data from server
			.load(mData.get_thumbImage())
			.placeholder(R.color.whiteColor)
			.into(mHeaderPicture,new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					// Keeps the thumbnail bitmap so saving works even before the full image
					// arrives.
					mainImageBitmap = ((BitmapDrawable)mHeaderPicture.getDrawable()).getBitmap();
					mImageProgress.setVisibility(View.INVISIBLE);

					Picasso.with(ActivityFeedContent.this) //does show data from server
							.load(mData.get_mainImage())
							.placeholder(mHeaderPicture.getDrawable())
							.into(mHeaderPicture,new com.squareup.picasso.Callback() {
								@Override
								public void onSuccess() {
									// Replaces the saved bitmap with the full-size image once it
									// is loaded.
									mainImageBitmap = ((BitmapDrawable)mHeaderPicture.getDrawable()).getBitmap();
									mImageProgress.setVisibility(View.INVISIBLE);
								}
								@Override
								public void onError() {
								}
							});
				}
				@Override
				public void onError() {
				}
			});

        // handleVideo returns at once unless the item type is "movie".
        handleVideo();
	}

	private void setupActionBar() {
		// Swaps the title and home icon for a custom view with the uploader's photo and name, a
		// back button and a more button.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		// Inflated without a parent because setCustomView supplies the MATCH_PARENT layout params.
		View view = LayoutInflater.from(this).inflate(R.layout.actionbar_feed_content, null);

		CircularImageView iv_actionbar_person = (CircularImageView) view.findViewById(R.id.iv_actionbar_person);
		TextView tv_actionbar_text = (TextView) view.findViewById(R.id.tv_actionbar_text);
		ImageButton ib_actionbar_back = (ImageButton) view.findViewById(R.id.ib_actionbar_back);
		final ImageButton ib_actionbar_more = (ImageButton) view.findViewById(R.id.ib_actionbar_more);

		mActionBar.setCustomView(view, layoutParams);

		Picasso.with(this).load(mData.get_uploaderPhotoPath()).into(iv_actionbar_person);
		tv_actionbar_text.setText(getString(R.string.uploaded_by) + " " + mData.get_uploader());

		ib_actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// The item type is stored as the button's tag so onCreateContextMenu can offer saving only
		// for photos.
		ib_actionbar_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(ib_actionbar_more);
				ib_actionbar_more.setTag(mData.get_type());
				ib_actionbar_more.showContextMenu();
			}
		});

		iv_actionbar_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPersonActivity(mData.get_userId());
			}
		});

		setColors(mActionBar);

	}

	public void setColors (ActionBar actionBar) {
		int color;
		// Any exception, such as a null or malformed theme color string, falls back to the app's
		// own color.
		try {
			color = Color.parseColor(mEventData.themeColor);
		} catch (Exception e) {
			color = Color.parseColor(NDUser.getInstance(this).getAppColorString());
		}
		actionBar.setBackgroundDrawable(new ColorDrawable(color));
		// Status and navigation bar colors can only be set from API 21 on, so older devices get
		// just the action bar color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor (color);
			getWindow().setStatusBarColor(color);
		}
	}

    private void handleVideo() {
        if (!"movie".equals(mData.get_type())) {
            return;
        }

        vv_video = (VideoView) findViewById(R.id.vv_video);
        bt_fullscreen = (Button) findViewById(R.id.bt_fullscreen);
        final FrameLayout layout_video_view = (FrameLayout) findViewById(R.id.layout_video_view);

        mImageProgress.setVisibility(View.VISIBLE);
        // The proxy turns the remote video URL into a local one, so the video is cached while it
        // streams.
        HttpProxyCacheServer proxy = NDapplication.getProxy(this);
        String proxyUrl = proxy.getProxyUrl(mData.get_mainImage());
        final MediaController mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(vv_video);
        vv_video.setMediaController(mediacontroller);
        vv_video.setVideoURI(Uri.parse(proxyUrl));
        vv_video.requestFocus();
        vv_video.setZOrderOnTop(false);
        // Playback starts only once the player is prepared: the spinner goes away, the video
        // container appears and the controls are shown.
        vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mImageProgress.setVisibility(View.GONE);
                layout_video_view.setVisibility(View.VISIBLE);
                mediacontroller.show();
                vv_video.start();
            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the spinner is left as it is.
        vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        bt_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A video is landscape when its width is larger than its height, e.g. 1920x1080;
                // both values must parse as integers.
                boolean isVideoLandscape = (Integer.parseInt(mData.get_width()) > Integer.parseInt(mData.get_height()));
                // The cast requires the header to sit inside a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
                // Landscape goes back to portrait; in portrait a landscape video rotates the
                // screen, while a portrait video toggles the header between full screen height and
                // square. Any other requested orientation leaves everything unchanged.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (isVideoLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (!mIsFullScreen) {
                        params.height = Utils.getScreenHeight();
                        mHeader.setLayoutParams(params);
                        setFullScreen(true);
                    } else {
                        params.height = Utils.getScreenWidth();
                        mHeader.setLayoutParams(params);
                        setFullScreen(false);
                    }
                }
            }
        });

        Utils.styleMediaController(this, mediacontroller);
    }

	private void setFullScreen(boolean isFullScreen) {

		// Full screen hides the comment bar and the action bar and switches the button icon; the
		// other branch restores both.
		if (isFullScreen) {
			messageView.setVisibility(View.GONE);
			bt_fullscreen.setBackgroundResource(R.drawable.fullscreen_min);
			mActionBar.hide();
			mIsFullScreen = true;
		} else {
			messageView.setVisibility(View.VISIBLE);
			bt_fullscreen.setBackgroundResource(R.drawable.fullscreen_max);
			mActionBar.show();
			mIsFullScreen = false;
		}
	}

	private void setupListView(LayoutInflater inflater) {

		// Inflated with the list as parent only to get layout params, then added as a
		// non-selectable header row whose height matches the header, so the first comment starts
		// below the picture.
		mPlaceHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
		ViewGroup.LayoutParams params = mPlaceHolderView.getLayoutParams();
		params.height = mHeaderHeight;
		mListView.addHeaderView(mPlaceHolderView, null, false);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Pixels scrolled so far, estimated by getScrollY.
				int scrollY = getScrollY();

				// The header follows the scroll up to its limit, e.g. scrollY 300 gives -300,
				// while scrollY 2000 with a limit of -912 stops at -912.
				mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
				// Collapse progress from 0 to 1, e.g. -300 / -912 is about 0.33, and at the limit
				// it is 1.
				float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
				 Log.e("Check", "scrollY: " + scrollY + "," + mMinHeaderTranslation+", "+ratio);
				// The target is a new ImageView that is never laid out, so its bounds are all
				// zero; in effect the logo shrinks from full size at ratio 0 to nothing at ratio 1
				// while drifting toward the parent's top-left corner.
				interpolate(mHeaderLogo, getActionBarIconView(), mSmoothInterpolator.getInterpolation(ratio));
				// The toolbar fades out as the header collapses, reaching alpha 0 at full
				// collapse.
				mToolbarView.setAlpha(1.0f - ratio);
			}
		});
	}

	/**
	 * Bounds a value to [min, max], e.g. clamp(1.4f, 0f, 1f) returns 1.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * Blends view1's scale and center linearly toward view2's bounds by interpolation (0 keeps
	 * view1 as is, 1 matches view2). The Y offset subtracts the header's own translation, so the
	 * header's movement is cancelled out. A view1 of zero width or height makes the scale divide
	 * by zero.
	 */
	private void interpolate(View view1, View view2, float interpolation) {
		getOnScreenRect(mRect1, view1);
		getOnScreenRect(mRect2, view2);

		float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
		float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
		float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

		view1.setTranslationX(translationX);
		view1.setTranslationY(translationY - mHeader.getTranslationY());
		view1.setScaleX(scaleX);
		view1.setScaleY(scaleY);
	}

	private RectF getOnScreenRect(RectF rect, View view) {
		// Uses layout bounds relative to the parent, not true screen coordinates.
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		return rect;
	}

	/**
	 * Estimates the list's scroll offset, assuming every row is as tall as the first visible one.
	 * With the placeholder first and its top at -200 the result is 200; with row 3 first, rows of
	 * 150 px, top -50 and a 1080 px placeholder it is 50 + 450 + 1080 = 1580.
	 */
	public int getScrollY() {
		View c = mListView.getChildAt(0); // this is the first visible row
		if (c == null)
			return 0;

		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}

		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	private ImageView getActionBarIconView() {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.icon);
		return imageView;
	}

	private int mActionBarHeight;

	/**
	 * Resolved once and cached; 0 means not resolved yet. onCreate calls this before
	 * setContentView, which works because it reads only the theme.
	 */
	public int getActionBarHeight() {

		Log.e("check", "mActionBarHeight: " + mActionBarHeight);
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}

		getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);

		mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources()
				.getDisplayMetrics());
		Log.e("check", "mActionBarHeight: " + mActionBarHeight);

		return mActionBarHeight;
	}

	private void setEmptyComments() {
		// Shows a single "no comments" row using the empty-item layout; the fixed 1900 date
		// matches the fallback date used for real comments.
		listDataArr = new ArrayList<JSONCommentsNode>();
		mAdapter = new CommentsListAdapter(ActivityFeedContent.this,
				R.layout.comments_empty_item, listDataArr);
		mListView.setAdapter(mAdapter);

		final String commentName = getResources().getString(
				R.string.general_no_comments_title);
		final String commentImagePath = getResources().getString(
				R.string.default_icon);
        final String commentDate = "1900-1-1 00:00:00";
        JSONCommentsNode cell = new JSONCommentsNode(commentName,
                commentName, commentDate, commentImagePath, "");
        mAdapter.addElement(cell);
	}

    private void openPersonActivity(String userId) {
        UserProfile item = new UserProfile();
        item.userId = userId;
        Intent intent = new Intent(ActivityFeedContent.this, ActivityTabsPerson.class);
        intent.putExtra("event_data", mEventData);
        intent.putExtra("connection", item);
        startActivity(intent);
    }

	private void setCommentsFromArr(JSONArray arr) {
		listDataArr = new ArrayList<JSONCommentsNode>();
		// The adapter gets its own new list, not listDataArr, and its rows open the commenter's
		// profile when tapped.
		mAdapter = new CommentsListAdapter(ActivityFeedContent.this,
				R.layout.comments_list_item, new ArrayList<JSONCommentsNode>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONCommentsNode jsonCommentsNode = (JSONCommentsNode) parent.getItemAtPosition(position);
                openPersonActivity(jsonCommentsNode.get_user_id());
            }
        });
        int count = arr.length();
		// Missing keys fall back to defaults; an entry that is not an object throws, which stops
		// the loop but keeps the rows already added.
		for (int i = 0; i < count; i++) {
			try {
				JSONObject c = arr.getJSONObject(i);

				String commentName = checkObjectExist(c, "comment", "");
				String commentUp = checkObjectExist(c, "uploader", "");
				String commentImagePath = checkObjectExist(c, "uploader_photo",
						getResources().getString(R.string.default_icon));
				String commentDate = checkObjectExist(c, "date", "1900-1-1 00:00:00");
                String user_id = checkObjectExist(c, "user_id", "");

				JSONCommentsNode cell = new JSONCommentsNode(commentName.trim(),
						commentUp, commentDate, commentImagePath, user_id);

				mAdapter.addElement(cell);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
				break;
			}
		}
	}
	
	private void setLikesFromArr(JSONArray arr) {
		int count = arr.length();
		try {
            // The margin view reserves the header height inside the placeholder, and each liker's
            // view is added to scrollContent below it.
            View marginView = mPlaceHolderView.findViewById(R.id.marginView);
            ViewGroup.LayoutParams params = marginView.getLayoutParams();
            params.height = mHeaderHeight;
            LinearLayout myLayout = (LinearLayout) mPlaceHolderView.findViewById(R.id.scrollContent);
            boolean shouldChangeheigt = false;
            for (int i = 0; i < count; i++) {
                JSONObject c = arr.getJSONObject(i);

                String likeName = checkObjectExist(c, "uploader", "guest");
                String likeImagePath = checkObjectExist(c, "uploader_photo",
                        "http://cdn.example/image/logo/logo_white_stroke.png");

                LikeObjView obj = new LikeObjView(this);
                obj.setImageUrl(likeImagePath);
                obj.setmTextLabel(likeName);
                // Row and tag both hold the array index; the click handler reads user_id from
                // JSONLikedDataArr at that index, so that array must still be the one these views
                // were built from.
                obj.setRow(i);
                obj.setTag(i);
                obj.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            LikeObjView obj = (LikeObjView) v;
                            Log.e(TAG, "Row " + obj.getRow());
                            JSONObject j = ((JSONObject) JSONLikedDataArr
                                    .get(obj.getRow()));
                            openPersonActivity(j.getString("user_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                myLayout.addView(obj);
                shouldChangeheigt = true;
            }
            // The placeholder grows by one like_view_height once at least one liker was added.
            if (shouldChangeheigt) {
                ViewGroup.LayoutParams containerParams = mPlaceHolderView.getLayoutParams();
                containerParams.height = (int) (mHeaderHeight + getResources().getDimension(R.dimen.like_view_height));
            }

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		} 
		
	}

	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mCommentTV, 0);
	}
	
	private void hideKeyBoard () {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentTV.getWindowToken(), 0); 
	}
	
	private void checkComment () {
		// Empty text is ignored; whitespace-only text passes because length is checked before
		// trimming.
		if(mCommentTV.getText().length() > 0){
			mCommentsProgress.setVisibility(View.VISIBLE);
			mCommentsProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.orangeColor), PorterDuff.Mode.MULTIPLY);
			// The post button is hidden while the request runs so the comment cannot be sent
			// twice; both response handlers show it again.
			mPostBtn.setVisibility(View.GONE);
			hideKeyBoard();
			makeJsonAddCommentReq();
		}
	}
	
	
	/**
	 * Returns the default when the key is absent or getString throws for that key.
	 */
	private String checkObjectExist(JSONObject c, String key, String defaultVal) {
		String answer = defaultVal;
		if (c.has(key)) {
			try {
				answer = c.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return answer;

	}

	private Activity getActivity () {
		return this;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    String tempString;
	    // The owner of the item is offered delete and anyone else report, but item 0 calls
	    // makeJsonReportPhotoReq in both cases.
	    if(NDUser.getInstance(getActivity()).getUserId().equals(mData.get_userId())) {
	    	tempString = getString(R.string.general_delete_item);
	    } else {
	    	tempString = getString(R.string.general_report_photo);
	    }
	    menu.add(0, 0, 0, tempString);
	    menu.add(0, 1, 0, getString(R.string.general_share_friends));
	    // The tag was set to the item type by the action bar's more button.
	    if(((String)v.getTag()).equals("photo")) {
	    	menu.add(0, 2, 0, getString(R.string.general_save_image));
	    }
	    menu.add(0, 3, 0, getString(R.string.general_cancel));
	    menu.setHeaderTitle(getString(R.string.general_more_title));

	    // Each item gets a listener that routes the click to onContextItemSelected.
	    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	            onContextItemSelected(item);
	            return true;
	        }
	    };
	    int n = menu.size();
	    for (int i = 0; i < n; ++i) {
	        menu.getItem(i).setOnMenuItemClickListener(menuItemListener);
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Ids match the menu built above: 0 delete or report, 1 share, 2 save (photos only), and 3
	    // (cancel) falls through to default.
	    switch (item.getItemId()) {
	        case 0 :
	        	makeJsonReportPhotoReq();
	            break;
	        case 1 :
	            sharePost(this, mData);
	            break;
	        case 2 :
	            saveImageToGallery();
	        	break;
	        default :
	            break;
	    }
	    return true;
	}

    /**
     * If the permission is missing it is requested; once granted, EasyPermissions runs this method
     * again through the annotation, and onPermissionsGranted calls it as well.
     */
    @AfterPermissionGranted(WRITE_EXTERNAL_STORAGE_PERMISSION)
    private void saveImageToGallery(){
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(R.string.general_request_camera_permission), WRITE_EXTERNAL_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            // Writes mainImageBitmap, which is null until a header image has loaded.
            Utils.getImageUri(this, mainImageBitmap);
            Toast.makeText(this, getResources().getString(R.string.general_save_image_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so it can be called with any context. Non-text items put the media URL first, giving
     * "url\n\ncomment\n\nshare title"; text items start with the comment.
     */
    public static void sharePost(Context context, JSONEventFeedNode mData) {
        String text = "";
        if (!"text".equals(mData.get_type())) {
            text += mData.get_mainImage() + "\n\n";
        }
        text += Utils.convertUTF8EncodedStringToNormalString(mData.get_comment()) + "\n\n" +
                context.getString(R.string.general_share_friends_title, context.getString(R.string.app_name));
        Utils.shareOn(context, "", "", text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result lets EasyPermissions call the callbacks and the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION:
                saveImageToGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {}

	private void makeJsonAddCommentReq() {
        Utils.convertToUTF8EncodedString(mCommentTV.getText().toString().trim());

        String toServer = mCommentTV.getText().toString().trim();
        String toServerUnicodeEncoded = StringEscapeUtils.escapeJava(toServer);

		Map<String, String> params = new HashMap<String, String>();
        String itemId = mData.get_imageId();
        params.put("item_id", itemId);
		params.put("user_id", NDUser.getInstance(this).getUserId());
		params.put("comment", toServerUnicodeEncoded.trim());
		params.put("rawData", toServer);
		
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				Const.getNewCommentUrl( this, mEventData.eventKey), params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Any answer, ok or not, gives the post button back.
						mCommentsProgress.setVisibility(View.GONE);
						mPostBtn.setVisibility(View.VISIBLE);
						
						try {
							if (response == null) {
								Log.d(TAG, "response == null");
								return;
							}
							String jAnswer = response.getString("status");
							Log.e("jsonParse", "Comments: " + jAnswer);

							if (jAnswer.equalsIgnoreCase("ok")) {
								// The field still holds the posted text because it is cleared only
								// after the row is added, and the local row shows the escaped form
								// that was sent.
								String toServer = mCommentTV.getText().toString().trim();
								String toServerUnicodeEncoded = StringEscapeUtils.escapeJava(toServer);

								String commentName = toServerUnicodeEncoded.trim();

								// The new row is stamped with the device's local time in the same
								// format the server dates use.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String now = sdf.format(new Date());

								JSONCommentsNode cell = new JSONCommentsNode(
										commentName, NDUser.getInstance(
                                            ActivityFeedContent.this).getFirstName(), now,
										NDUser.getInstance(ActivityFeedContent.this)
                                                .getImagePath(),
                                        NDUser.getInstance(ActivityFeedContent.this)
                                                .getUserId());

								// If the list still shows the empty placeholder, a real adapter
								// replaces it. Putting an empty string at index 0 makes the
								// array's length 1, so the next post inserts into this adapter
								// instead.
								if (JSONCommentsDataArr == null
										|| JSONCommentsDataArr.length() == 0) {
									listDataArr = new ArrayList<JSONCommentsNode>();
									mAdapter = new CommentsListAdapter(
											ActivityFeedContent.this, R.layout.comments_list_item,
											listDataArr);
									mListView.setAdapter(mAdapter);
									mAdapter.addElement(cell);
									if (JSONCommentsDataArr == null) {
										JSONCommentsDataArr = new JSONArray();
									}
									JSONCommentsDataArr.put(0, "");
								} else {
									// Newest comments go to the top.
									mAdapter.insert(cell, 0);
								}
								mCommentTV.setText("");

								// The count comes from mData plus one, e.g. "4" becomes 5, and
								// mData keeps it for onBack.
								int comments = Integer.parseInt(mData
										.get_commentsCount()) + 1;
                                mData.set_commentsCount(
                                        String.valueOf(comments));
								mTxtComments.setText(String.valueOf(comments));

                                dataChanged = true;
								// Scrolls to the top, where the new comment was inserted.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mListView.smoothScrollToPosition(0);
									}
								});
							}

						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						mCommentsProgress.setVisibility(View.GONE);
						mPostBtn.setVisibility(View.VISIBLE);
						Utils.showAlertView(ActivityFeedContent.this,
								getResources().getString(
										R.string.general_error_title),
								getString(R.string.general_error_default));
					}
				});
		
		// add the request object to the queue to be executed
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
	}
	
	
    private void getContentFromServer(String itemId) {
		// Without event data there is no event key to build the URL, so nothing is sent.
		if (mEventData == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("item_id", itemId);
		params.put("user_id", NDUser.getInstance(this).getUserId());

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				Const.getCommentsAndLikesUrl(this, mEventData.eventKey), params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							if (response == null) {
								Log.d(TAG, "response == null");
								return;
							}
							String jAnswer = response.getString("status");
							Log.e("jsonParse", "Comments: " + jAnswer);
							if (jAnswer.equalsIgnoreCase("ok")) {

                                // "data" must hold "item_comments", "item_likes" and "item"; any
                                // of them missing throws, which is logged and leaves the screen as
                                // it was.
                                JSONObject object = response.getJSONObject("data");
                                // ********* get Comments arr from Server ***********
                                JSONCommentsDataArr = object.getJSONArray("item_comments");

                                // ********* get Likes arr from Server ***********
                                JSONLikedDataArr = object.getJSONArray("item_likes");

                                JSONObject obj = object.getJSONObject("item");
                                // The server copy replaces the passed item, so counts and like
                                // state match the server and onBack returns this copy.
                                mData = new JSONEventFeedNode(obj);
                                // For push launches this is the first time the views are filled.
                                setDataToViews();

                                /** get liked users **/
                                if (JSONLikedDataArr !=null && JSONLikedDataArr.length() > 0) {
                                    setLikesFromArr(JSONLikedDataArr);
                                }

                                /** get Comments **/
                                if ( JSONCommentsDataArr !=null && JSONCommentsDataArr.length() > 0) {
                                    setCommentsFromArr(JSONCommentsDataArr);
                                } else {
                                    setEmptyComments();
                                }
                            }

						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only an alert is shown; the views keep whatever the launch extras
						// provided.
						Utils.showAlertView(ActivityFeedContent.this,
								getResources().getString(
										R.string.general_error_title),
								getString(R.string.general_error_default));
					}
				});

		// add the request object to the queue to be executed
		NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
	}

	/**
	 * Serves both delete and report. On "ok" the server's message is shown and the item is marked
	 * changed so the caller gets it back.
	 */
	private void makeJsonReportPhotoReq() {
		Map<String, String> params = new HashMap<String, String>();
        String itemId = mData.get_imageId();
		params.put("item_id", itemId);
		params.put("user_id", NDUser.getInstance(this).getUserId());
		
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				Const.getReportPhotoUrl(this, mEventData.eventKey), params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						try {
							if (response == null) {
								Log.d(TAG, "response == null");
								return;
							}
							String jAnswer = response.getString("status");
							if (jAnswer.equalsIgnoreCase("ok")) {
								Toast.makeText(ActivityFeedContent.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                dataChanged = true;
							}

						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						Utils.showAlertView(ActivityFeedContent.this,
								getResources().getString(
										R.string.general_error_title),
								getString(R.string.general_error_default));
					}
				});
		
		// add the request object to the queue to be executed
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
	}

}
