/*
 * Shows an event's feed as a list or a grid, pages it from the server and lets the user add
 * photos, videos or text posts to it. onCreateView runs its setup in a fixed order: it finds the
 * views, reads the event argument, builds the adapters and starts the first page request, wires
 * the action buttons, then asks for the album list. Each feed response fills both adapters and
 * also sets mSettingButtonsShow, which decides which action buttons are visible and what the
 * camera may capture. A capture goes to the share screen, and its result starts UploadFileToServer
 * on a background scheduler, after which the feed reloads. isLoading and lastItemId are shared
 * between the scroll listeners and the request callbacks to control paging.
 */
package com.mivono.appyvent.event_feed;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialcamera.MaterialCamera;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.common.PostData;
import com.mivono.appyvent.Objects.network.receive.ItemDataReceived;
import com.mivono.appyvent.Objects.network.receive.SettingButtonsShow;
import com.mivono.appyvent.Objects.network.send.SendPostText;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.EventFeedGridAdapter;
import com.mivono.appyvent.adapters.EventFeedListAdapter;
import com.mivono.appyvent.classes.uploadprogressview.NDUploadProgressView;
import com.mivono.appyvent.createEvent.ActivityEditEvent;
import com.mivono.appyvent.json.JSONEventFeedNode;
import com.mivono.appyvent.listeners.OnCheerEventListener;
import com.mivono.appyvent.listeners.OnFeedItemClickedEventListener;
import com.mivono.appyvent.utils.AndroidMultiPartEntity;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomRequest;
import com.mivono.appyvent.utils.FragmentCanVerticallyScroll;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.SimpleDividerItemDecoration;
import com.mivono.appyvent.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class FragmentEventFeed extends FragmentCanVerticallyScroll implements EasyPermissions.PermissionCallbacks {

    /**
     * The same tag labels log lines, is attached to every Volley request this fragment queues, and
     * is used in onDestroy to cancel them.
     */
    public final static String TAG = FragmentEventFeed.class.getSimpleName();
    /**
     * Sent as the "type" parameter of a feed request. A response to an "initial" request clears
     * both adapters before adding rows, while "loadMore" appends to what is already there.
     */
    public static final String LOAD_DATA_TYPE_INITIAL = "initial";
    public static final String LOAD_DATA_TYPE_MORE = "loadMore";
   
    /**
     * Key of the row array in both the feed response and the album-list response.
     */
    private static final String TAG_TABLE_NAME = "data";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them.
     */
    private static final int RESULT_FEED_CONTENT = 101;
    private static final int RESULT_SAVE_FEED = 102;
    private static final int RESULT_POST_TEXT = 909;

    /**
     * Request code for EasyPermissions, and also the value given to AfterPermissionGranted, so the
     * library can call the save again once the permission is granted.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 11;
    /**
     * Request code given to the camera; its result carries the captured media URI.
     */
    private static final int CAMERA_RQ = 123;

    /**
     * Main action button. It fans the three item buttons open and shut, and it also anchors the
     * row context menu: ShareItemReceiver stores the row type in its tag.
     */
    private FloatingActionButton fam_feed_menu;
    private FloatingActionButton fab_feed_item_picture;
    private FloatingActionButton fab_feed_item_post;
    private FloatingActionButton fab_feed_item_video;

    /**
     * Shown only when a feed response leaves the list adapter with no rows.
     */
    private ImageView noCellTxt;

	/**
	 * The grid and the list display the same listDataArr through their own adapters. Only the
	 * grid's visibility is toggled to switch between them.
	 */
	private GridView gv_event_feed;
	private RecyclerView mRecyclerView;
	private EventFeedListAdapter mAdapter;
    private EventFeedGridAdapter mAdapterGrid;
	private LinearLayoutManager mLayoutManager;

	/**
	 * Capture and post permissions from the most recent feed response. It stays null until the
	 * first response arrives, so until then the camera does not open and the button visibility
	 * from the layout is left as it is.
	 */
	private SettingButtonsShow mSettingButtonsShow;

	private EventData mEventData;
	/**
	 * Holds the last parsed row array. The feed callback and the album callback both overwrite it.
	 */
	JSONArray JSONDataArr = null;

	private Menu mMenu;
	private SwipeRefreshLayout mRefreshLayout;
	private ShareItemReceiver shareReceiver;

	/**
	 * Album id returned by the share screen and sent with the upload; a null value is sent as an
	 * empty string.
	 */
	private String current_album_number;
	/**
	 * Set only when the album request answers, and passed on to the share screen. It is null
	 * before that.
	 */
	private ArrayList<EventAlbum> eventAlbums;
	
	/**
	 * One static scheduled thread shared by every instance of this fragment. It is used only to
	 * start the upload task after a short delay.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Backing list handed to both adapters when they are created.
	 */
	ArrayList<JSONEventFeedNode> listDataArr;
    private boolean isFABOpen;

    /**
     * Makes sure each captured item triggers at most one upload from the share screen's result. A
     * new camera result resets it.
     */
    private boolean isFeedSaved;
	/**
	 * True while a page request is outstanding. The scroll listeners set it, and it is cleared by
	 * a response that carries rows or by an error.
	 */
	private boolean isLoading = false;
	/**
	 * Image id of the last row, sent as "lastItemId" so the server knows where the next page
	 * starts. It is empty until rows exist.
	 */
	private String lastItemId = "";
    private boolean mIsListElseGrid = true;
    /**
     * Keeps the start-up popup to one showing per fragment instance.
     */
    private boolean isWebviewShowed = false;

	/**
	 * Upload inputs. onActivityResult sets them from the share screen's result, and
	 * UploadFileToServer reads them on its thread.
	 */
	private String uploadImageUrl;
    private String mUploadFileType;
	private String uploadComment;
	/**
	 * Adapter position named by the last share broadcast. The context menu and its actions use it
	 * to find the row.
	 */
	private int shareItemId;

	private NDUploadProgressView uploadView;

	View v;

	/**
	 * Byte length of the multipart body. It is set just before the request runs and is the
	 * denominator of the progress percentage.
	 */
	long totalSize = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: setDataToViews uses the views found by getViewsIds, and getAlbumList
		// reads mEventData.eventKey, which setDataToViews loads.
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		v = inflater.inflate(R.layout.fragment_event_feed, container, false);

		// Clears the shared static field each time the view is created; onPause clears it as well.
		NDapplication.sBranchIoObject = null;
		// Needed so that onCreateOptionsMenu is called. That call stores mMenu, which
		// setListGridIcon depends on.
		setHasOptionsMenu(true);
		getViewsIds(v);
		setDataToViews();
		handleClicks();
		getAlbumList();

		return v;

	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears any items already in the menu so that inflating again does not add duplicates.
        menu.clear();

        inflater.inflate(R.menu.event_feed, menu);
        // Admins ("1") get an extra item that carries its own intent, which opens the edit screen
        // with this event's data.
        if ("1".equals(mEventData.isAdmin)) {
            menu.add(R.string.side_menu_info).setIntent(new Intent(getActivity(), ActivityEditEvent.class).putExtra("event_data", mEventData));
        }

        // Kept for setListGridIcon, which changes the icon of item 0, the first item of the
        // inflated menu.
        mMenu = menu;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the requests queued under TAG and unregisters the share receiver so that it no
		// longer refers to this fragment.
		NDapplication.getInstance().cancelPendingRequests(TAG);
		unregisterAllReceivers();
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeCommands();
	}

    @Override
    public void onPause() {
        super.onPause();
        onPauseCommands();
    }

	private void handleClicks() {
        // The main button toggles on isFABOpen, so one tap fans the buttons out and the next tap
        // folds them back.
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

        // Each item button starts its action first and then folds the menu. true and false are
        // passed on to the camera as startCameraElseVideo.
        fab_feed_item_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUniversalMedia(true);
                closeFABMenu();
            }
        });

        fab_feed_item_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUniversalMedia(false);
                closeFABMenu();
            }
        });

        fab_feed_item_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostActivity();
                closeFABMenu();
            }
        });
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = true;
		switch (item.getItemId()) {

            // The toolbar home arrow behaves like the back key.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.menu_event_feed_grid:
                changeListGridType();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;

		}

		return returnValue;
	}

	private void setDataToViews() {

		// The fragment needs a Serializable "event_data" argument. Most of the code below
		// dereferences mEventData without checking it.
		mEventData = (EventData) getArguments().getSerializable("event_data");
		handleGridRecyclerViewData();

        // Tints the main button with the event's theme colour, falling back to the user's app
        // colour.
        handleFabButton(mEventData.themeColor);

		// The receiver is registered on the application context and removed in
		// unregisterAllReceivers, which onDestroy and view re-creation both call.
		IntentFilter intentFilter = new IntentFilter(
				ShareItemReceiver.SHARE_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// A view made again (back from the back stack) lets go of the receiver of the one before.
		unregisterAllReceivers();
		shareReceiver = new ShareItemReceiver();
		getActivity().getApplicationContext().registerReceiver(shareReceiver,
				intentFilter);

		// Cancels this app's notification with id 0.
		NotificationManager mNM = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(0);

		/*
		 * If fragment is created from Home Activity
		 */
		if (mEventData != null && mEventData.isFromHome) {
			// Feeds opened from the home screen get bottom padding equal to two_way_view_height on
			// both the list and the grid; other feeds get none.
			mRecyclerView.setPadding(0, 0, 0,
					getResources().getDimensionPixelSize(
							R.dimen.two_way_view_height));
			gv_event_feed.setPadding(0, 0, 0,
					getResources()
							.getDimensionPixelSize(R.dimen.two_way_view_height));
		} else {
			mRecyclerView.setPadding(0, 0, 0, 0);
			gv_event_feed.setPadding(0, 0, 0, 0);
		}
	}

	private void onPauseCommands() {
        // Clears the same static field that onCreateView clears.
        NDapplication.sBranchIoObject = null;
    }

	/**
	 * Get view Ids for initialise variables
	 * 
	 * @param v
	 *            View
	 */
	private void getViewsIds(View v) {

		// Each lookup casts to a fixed widget type, so the layout must contain these ids with
		// matching types.
		noCellTxt = (ImageView) v.findViewById(R.id.noCellTxt);
		uploadView = (NDUploadProgressView) v.findViewById(R.id.uploadView);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
		mRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipeRefreshLayout);
		gv_event_feed = (GridView) v.findViewById(R.id.gv_event_feed);

        fam_feed_menu = (FloatingActionButton) v.findViewById(R.id.fam_feed_menu);
        fab_feed_item_picture = (FloatingActionButton) v.findViewById(R.id.fab_feed_item_picture);
        fab_feed_item_video = (FloatingActionButton) v.findViewById(R.id.fab_feed_item_video);
        fab_feed_item_post = (FloatingActionButton) v.findViewById(R.id.fab_feed_item_post);
   	}

    public void openPostActivity() {
        Intent intent = new Intent(getActivity(), ActivityPostText.class);
        intent.putExtra("event_color", mEventData.themeColor);
        intent.putExtra("is_admin", "1".equals(mEventData.isAdmin));
        intent.putExtra("event_id", mEventData.eventKey);
        startActivityForResult(intent, RESULT_POST_TEXT);
    }

    /**
     * Expects at least one item button to be visible. Each visible button moves up by start plus
     * one jump per position before it. For example, with start 70 and jumps 60, three visible
     * buttons end at -70, -130 and -190.
     */
    private void showFABMenu(){
        isFABOpen = true;

        ArrayList<View> views = getVisibleViews();

        float start = getResources().getDimension(R.dimen.fab_animation_start);
        float jumps = getResources().getDimension(R.dimen.fab_animation_jumps);

        views.get(0).animate().translationY(-start);
        for(int i = 1; i < views.size(); i++)
        {
            views.get(i).animate().translationY(-(i * jumps) -  start);
        }

        // The main button turns 135 degrees when open and returns to 0 in closeFABMenu.
        fam_feed_menu.animate().rotation(135);
    }

    private void closeFABMenu(){
        isFABOpen = false;

        // All three buttons are reset, including hidden ones, because a visibility change could
        // have happened while the menu was open.
        fab_feed_item_picture.animate().translationY(0);
        fab_feed_item_post.animate().translationY(0);
        fab_feed_item_video.animate().translationY(0);
        fam_feed_menu.animate().rotation(0);
    }

    private ArrayList<View> getVisibleViews()
    {
        ArrayList<View> views = new ArrayList<>();

        // The order of the checks (picture, video, post) sets the stacking: the first visible
        // button sits closest to the main button.
        if(fab_feed_item_picture.getVisibility() == View.VISIBLE)
        {
            views.add(fab_feed_item_picture);
        }

        if(fab_feed_item_video.getVisibility() == View.VISIBLE)
        {
            views.add(fab_feed_item_video);
        }

        if(fab_feed_item_post.getVisibility() == View.VISIBLE)
        {
            views.add(fab_feed_item_post);
        }

        return views;
    }

    public void openUniversalMedia(boolean forCamera)
    {
            if (!mEventData.videoAllow) {
                getString(R.string.video_disable);
            }
            // Requires mSettingButtonsShow, which is set only by a feed response: before one
            // arrives the camera does not open. The countdown comes from the server's videoLength.
            if (mSettingButtonsShow == null) return;
            // The photo and video flags from the server are passed into the camera, and the
            // capture comes back to onActivityResult under CAMERA_RQ.
            new MaterialCamera(getActivity())
                    .saveDir(getString(R.string.app_name))
                    .showPortraitWarning(true)
                    .allowRetry(false)
                    .autoSubmit(true)
                    .showPortraitWarning(false)
                    .defaultToFrontFacing(false)
                    .primaryColor(Color.BLACK)
                    .countdownSeconds(mSettingButtonsShow.videoLength)
                    .startCameraElseVideo(forCamera)
                    .videoPreferredAspect(4f / 3f)
                    .qualityProfile(4)
                    .isPhotoAllow(mSettingButtonsShow.photoAllow)
                    .isVideoAllow(mSettingButtonsShow.videoAllow)
                    .start(CAMERA_RQ);
    }

	@Override
	public boolean canScrollVertically(int direction) {
		// Reports only the list's ability to scroll. The grid is not considered, even when it is
		// shown.
		return mRecyclerView != null
				&& mRecyclerView.canScrollVertically(direction);
	}

	/**
	 * Set up the list and grid views with their adapters and paging listeners
	 */
	private void handleGridRecyclerViewData() {

		// A new backing list is created for every view and shared by both adapters built below.
		listDataArr = new ArrayList<JSONEventFeedNode>();
		/*
		 * RecyclerView
		 */
		mRefreshLayout.setColorSchemeResources(R.color.orangeColor,
                R.color.pinkColor, R.color.blueColor, R.color.darkTextColor);
        // Pull-to-refresh asks again for the first page. The layout shows its own spinner, which
        // the response or error handler stops.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The list adapter gets the event data and theme colour before it is attached. Every row
        // lookup in this class goes through this adapter.
        mAdapter = new EventFeedListAdapter(getActivity(), listDataArr);
        mAdapter.setEventData(mEventData);
        mAdapter.setColor(mEventData.themeColor);
        mAdapter.setFeedItemClickListener(new OnFeedItemClickedEventListener() {
            @Override
            public void onFeedItemClickedEvent(int position) {
                startFeedContentActivityRow(position);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        

        // Pages the list as it nears its end.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // These fields live in the listener object, so their values persist between scroll
            // callbacks.
            int lastVisibleItem, totalItemCount;
            private int visibleThreshold = 2;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mLayoutManager.getItemCount();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Requests the next page when the last visible row is within visibleThreshold of
                // the end. For example, with 20 rows and last visible position 18, 20 <= 18 + 2,
                // so a page is requested. isLoading then blocks repeats until a response with rows,
                // or a failed request, arrives.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    loadFeedDataFromServer(LOAD_DATA_TYPE_MORE);
                    isLoading = true;
                }
            }
        });

        // The grid gets its own adapter over the same backing list and the grid cell layout.
        mAdapterGrid = new EventFeedGridAdapter(getActivity(),
                R.layout.grid_feed_item, listDataArr);
        gv_event_feed.setAdapter(mAdapterGrid);
        gv_event_feed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid position is increased by one and then looked up in the list adapter, so
                // grid cell p opens list row p+1.
                startFeedContentActivityRow(position + 1);
            }

        });
        // Pages the grid when its last item is on screen.
        gv_event_feed.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, with first visible item 10 and 6 visible items, lastInScreen is 16.
                // If the grid holds 16 items, the test matches and the next page is requested.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount && totalItemCount > 0
                        && !isLoading) {
                    loadFeedDataFromServer(LOAD_DATA_TYPE_MORE);
                    isLoading = true;
                }
            }
        });

        /*
		 * Load Public Feed from server
		 */
		if (listDataArr.size() == 0) {
			// Takes the path that shows the spinner and then requests the first page.
			loadFeedDataFromServer();
		} else {
            // If rows already exist, the stored settings are applied to the buttons without
            // waiting for a response.
            handleFabVisibility();
        }

    }

	private void refreshList() {
		// Sends type "initial", so the response clears both adapters. The current last row's id is
		// still sent as lastItemId.
		loadFeedDataFromServer(LOAD_DATA_TYPE_INITIAL);
	}

	private void unregisterAllReceivers() {
		// The null check and the reset make repeated calls harmless: only the first call
		// unregisters anything.
		if (shareReceiver != null) {
			getActivity().getApplicationContext().unregisterReceiver(
					shareReceiver);
			shareReceiver = null;
		}
	}

	public JSONEventFeedNode getCellForRow(int position) {
		// Positions here are list-adapter positions. The grid, the context menu and the share
		// receiver all resolve their rows through this method.
		return mAdapter.getItemFromPosition(position);
	}

	/**
	 * Start Cell Content Activity
	 */
	private void startFeedContentActivityRow(int pos) {
		// If the position has no row, nothing opens.
		JSONEventFeedNode cell = mAdapter.getItemFromPosition(pos);
		if (cell != null) {
			Intent intent = new Intent(getActivity(), ActivityFeedContent.class);
			intent.putExtra("feed_content", cell);
			intent.putExtra("event_data", mEventData);
			// When the detail screen finishes with RESULT_OK, onActivityResult reloads the feed.
			intent.putExtra("cell_position", pos);
			startActivityForResult(intent, RESULT_FEED_CONTENT);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The row comes from the last share broadcast; the receiver opens this menu only after
		// finding a row at that position.
		JSONEventFeedNode cell = getCellForRow(shareItemId);

        String tempString;
        // Items the user owns get a delete label and other items a report label. Both use item id
        // 0 and lead to the same report request.
        if (NDUser.getInstance(getActivity()).getUserId().equals(cell.get_userId())) {
            tempString = getString(R.string.general_delete_item);
        } else {
            tempString = getString(R.string.general_report_photo);
        }
        menu.add(0, 0, 0, tempString); // groupId, itemId, order, title
		menu.add(0, 1, 0, getResources().getString(
				R.string.general_share_friends));

		// v is the main button, whose tag the receiver set to the row type. Only "photo" rows get
		// the save option. The tag must be a String.
		if (((String) v.getTag()).equals("photo")) {
			menu.add(0, 2, 0, getResources().getString(R.string.general_save_image));
		}

		// The cancel item (id 3) has no case in onContextItemSelected, so choosing it only closes
		// the menu.
		menu.add(0, 3, 0, getResources().getString(R.string.general_cancel));

		menu.setHeaderTitle(getResources().getString(R.string.general_more_title));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
            // Item 0 reports the row's image id whichever label was shown.
            JSONEventFeedNode imageItem = getCellForRow(shareItemId);

            if (imageItem != null) {
                makeJsonReportPhotoReq(imageItem.get_imageId());
            }
            break;
		case 1:

            // Sharing is delegated to ActivityFeedContent with the selected row.
            JSONEventFeedNode cell = getCellForRow(shareItemId);
            ActivityFeedContent.sharePost(getActivity(), cell);
            break;

		case 2:
			// Item 2 exists only for photo rows, as built in onCreateContextMenu.
			saveImageToGallery();
			break;
		}

		return true;
	}

	@AfterPermissionGranted(WRITE_EXTERNAL_STORAGE_PERMISSION)
	private void saveImageToGallery() {

		// Without the storage permission, this asks for it and returns. The AfterPermissionGranted
		// annotation and onPermissionsGranted both come back here after a grant.
		if (!EasyPermissions.hasPermissions(getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			EasyPermissions.requestPermissions(this,
					getString(R.string.general_request_camera_permission),
					WRITE_EXTERNAL_STORAGE_PERMISSION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {

			// The image is taken from the list row at that position through its drawing cache,
			// even while the grid is the view shown.
			View view = mLayoutManager.findViewByPosition(shareItemId);
			ImageView cellImage = (ImageView) view.findViewById(R.id.cellImage);

			cellImage.setDrawingCacheEnabled(true);
			Bitmap bm = cellImage.getDrawingCache();
			// The bitmap is handed to Utils.getImageUri, and the toast appears without checking
			// what that call returned.
			Utils.getImageUri(getActivity(), bm);
			Toast.makeText(getActivity(),
					getResources().getString(R.string.general_save_image_msg),
					Toast.LENGTH_SHORT).show();
		}
	}

    /**
	 * change view type between List and Grid
	 * 
	 * @return View Type
	 */
	public int changeListGridType() {

		// Only the grid's visibility is flipped; the list stays in place underneath.
		// mIsListElseGrid follows the new state.
		if (gv_event_feed.getVisibility() == View.VISIBLE) {
			gv_event_feed.setVisibility(View.GONE);
            mIsListElseGrid = true;
		} else {
            mIsListElseGrid = false;
			gv_event_feed.setVisibility(View.VISIBLE);
		}
		setListGridIcon();
		// Returns VISIBLE when the grid is now shown and GONE when the list is.
		return gv_event_feed.getVisibility();
	}

	/**
	 * Change icon between List and Grid View
	 */
	private void setListGridIcon() {
		// While the list is shown, the grid drawable is set; while the grid is shown, the list
		// drawable is set. Needs mMenu, so it must not run before the options menu is created.
		if (isListElseGrid()) {
			mMenu.getItem(0).setIcon(
					getResources()
							.getDrawable(R.drawable.navigation_grid_button));
		} else {
			mMenu.getItem(0).setIcon(
					getResources()
							.getDrawable(R.drawable.navigation_list_button));
		}
	}

	/**
	 * 
	 * @return true if view is set as list
	 */
	public boolean isListElseGrid() {
		return mIsListElseGrid;
	}

    private void handleFabButton(String color){
        // Color.parseColor throws IllegalArgumentException for a theme color it cannot parse, such
        // as a missing one or one without a leading #: the app colour is used then.
        try {
            fam_feed_menu.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        } catch (Exception e) {
            fam_feed_menu.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString())));
        }
    }

    private void onResumeCommands() {

		// Runs on every resume with the current event key.
		String eventKey = mEventData.eventKey;
		Utils.addEventToParse(eventKey);
	}

	/**
	 * Show the refresh indicator and reload the feed from the start
	 */
	private void loadFeedDataFromServer() {

		// Does nothing when the fragment is detached or has no event.
		if (getActivity() != null && mEventData != null) {

			// The spinner is posted to the view's message queue, so it is turned on after the
			// current layout pass rather than during it.
			mRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mRefreshLayout.setRefreshing(true);
				}
			});

			// runOnUiThread runs the request at once when called on the UI thread, and otherwise
			// posts it there.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					loadFeedDataFromServer(LOAD_DATA_TYPE_INITIAL);
				}
			});

		}

	}

	/**
	 * Request a page of the public feed from the server
	 */
	private void loadFeedDataFromServer(final String loadDataType) {

		Map<String, String> params = new HashMap<String, String>();

        // lastItemId comes from the list adapter's last position. For example, with 21 rows the
        // image id of position 20 is sent. With zero or one row, the previous value is kept.
        int lastItem = mAdapter.getItemCount()-1;
        if (lastItem > 0) {

            // If the last position holds no row, the method returns without sending a request.
            JSONEventFeedNode temp = mAdapter.getItemFromPosition(lastItem);
            if(temp == null) {
                return;
            }
            lastItemId = temp.get_imageId();
        }

        // Form parameters of the POST: the user, the paging anchor and the load type.
        params.put("user_id", NDUser.getInstance(getActivity()).getUserId());
        params.put("lastItemId", lastItemId);
        params.put("type", loadDataType);


		// The URL is built from the event key and user id. Volley delivers both callbacks on the
		// main thread, so they can touch views directly.
		CustomRequest jsObjRequest = new CustomRequest(Method.POST, Const
				.getPublicFeedUrl(getActivity(), mEventData.eventKey,
						NDUser.getInstance(getActivity()).getUserId()), params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
							try {

								if (response == null) {
									Log.d(TAG, "response == null");
								} else {
									Log.d(TAG, response.toString());
									// A missing "data" array throws, and the catch below only logs
									// it, so nothing after this line runs for that response.
									JSONDataArr = response
											.getJSONArray(TAG_TABLE_NAME);
                                    int count = JSONDataArr.length();
                                    // startIndex 0 means every row in the response is added.
                                    int startIndex = 0;

                                    // Settings arrive with every page. Each of the four fields is
                                    // required: a missing one throws before any row is added.
                                    JSONObject jsonObject = response
                                            .getJSONObject("settings");

                                    SettingButtonsShow settings = new SettingButtonsShow();
                                    settings.photoAllow = jsonObject
                                            .getBoolean("photoAllow");
                                    settings.postAllow = jsonObject
                                            .getBoolean("postAllow");
                                    settings.videoAllow = jsonObject
                                            .getBoolean("videoAllow");
                                    settings.videoLength = jsonObject
                                            .getInt("videoLength");
                                    // Stored before handleFabVisibility runs, because that method
                                    // reads the field and broadcasts it.
                                    mSettingButtonsShow = settings;
                                    handleFabVisibility();

                                    // Clearing happens only after the settings have parsed, so a
                                    // malformed initial response leaves the old rows on screen.
                                    if (LOAD_DATA_TYPE_INITIAL.equals(loadDataType)) {

                                        mAdapter.clearData();
                                        mAdapterGrid.clear();

                                    }

									// Each row is built into a JSONEventFeedNode and added to both
									// adapters.
									for (int i = startIndex; i < count; i++) {

										JSONObject c = JSONDataArr
												.getJSONObject(i);

										JSONEventFeedNode cellObj = new JSONEventFeedNode(
												c);

										// Each row gets its own like listener. A tap sends a
										// CheerHandler request for that row's id and position.
										mAdapter.addElement(
												cellObj,
												new OnCheerEventListener() {
													@Override
													public void onCheerEvent(
															int id, int pos,
															boolean isLike) {

														// A new CheerHandler is made for each tap, bound to
														// the current activity.
														CheerHandler cheerHandler = new CheerHandler(
																getActivity());

														cheerHandler
																.makeJsonLikeUnLike(
																		isLike,
																		id,
																		pos,
																		mEventData.eventKey,
																		new OnCheerEventListener() {
																			@Override
																			public void onCheerEvent(
																					int id,
																					int pos,
																					boolean isLike) {

																				// When the handler reports back, the like state of
																				// that position is updated in the list adapter.
																				mAdapter.setLikeForRow(
																						pos,
																						isLike);

																			}
																		});
													}
												});


											
										// The same node object is also added to the grid adapter.
										mAdapterGrid.addElement(cellObj);
									}

									// The empty-state image is hidden first and shown again only
									// when the list adapter has no rows.
									noCellTxt.setVisibility(View.GONE);
									if (mAdapter.getItemCount() == 0) {
										noCellTxt.setVisibility(View.VISIBLE);
									}

									mRefreshLayout.setRefreshing(false);

                                    // Paging is re-armed by a response that carries rows (or by
                                    // a failed request). After an empty page, scrolling asks for
                                    // nothing more until a later response brings rows.
                                    if (count > 0) {
                                        isLoading = false;
                                    }

                                    // Unlike the check before the request, this one also accepts a
                                    // single row, so a one-row feed still records its id.
                                    int lastItem = mAdapter.getItemCount()-1;
                                    if (lastItem >= 0) {

                                        JSONEventFeedNode temp = mAdapter.getItemFromPosition(lastItem);
                                        if (temp != null) {
                                            lastItemId = temp.get_imageId();
                                        }
                                        

                                    }

                                    // The event's popup opens 3000 ms after a response, once per
                                    // fragment. The flag is set only when the delayed task runs,
                                    // and the activity is checked at that moment.
                                    if (mEventData.initPopUp.showPopUp && !isWebviewShowed) {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        Runnable r = new Runnable() {
                                            public void run() {
                                                // The popup URL gets the user id and the event
                                                // access code appended as query parameters.
                                                String url = mEventData.initPopUp.popUpURL+"?user_id="+NDUser.getInstance(getActivity()).getUserId()+"&access_code="+mEventData.eventAccessCode;
                                                if (getActivity() != null)
                                                    Utils.openWebDialog(getActivity(), mEventData.initPopUp.popUpTitle, url);
                                                isWebviewShowed = true;

                                            }
                                        };
                                        handler.postDelayed(r, 3000);
                                    }

                                }

							
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage());
							}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						// The error path stops the refresh indicator, lets paging ask again and
						// shows an alert.
						mRefreshLayout.setRefreshing(false);
						isLoading = false;
						String errorTitle = getResources().getString(R.string.general_error_title);
						Utils.showAlertView(getActivity(), errorTitle, getString(R.string.general_error_default));
					}
				});

		// Adding request to request queue
		NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);

	}

    /**
     * Each button's visibility follows its flag. The main button shows when any flag is true. For
     * example, photo false, post true and video false leaves only the post button and the main
     * button.
     */
    private void handleFabVisibility() {

        if (mSettingButtonsShow != null) {
            fab_feed_item_picture.setVisibility(mSettingButtonsShow.photoAllow ? View.VISIBLE : View.GONE);
            fab_feed_item_post.setVisibility(mSettingButtonsShow.postAllow ? View.VISIBLE : View.GONE);
            fab_feed_item_video.setVisibility(mSettingButtonsShow.videoAllow ? View.VISIBLE : View.GONE);

            fam_feed_menu.setVisibility(mSettingButtonsShow.photoAllow
                    || mSettingButtonsShow.postAllow
                    || mSettingButtonsShow.videoAllow ? View.VISIBLE : View.GONE);

            // The same settings object is also sent as a local broadcast with action
            // "broadcast_settings", so other receivers in the app get the latest flags.
            Intent intent = new Intent("broadcast_settings");
            intent.putExtra("broadcast_settings", mSettingButtonsShow);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

    }

    /**
     * Broadcast Receiver that opens the context menu for a feed row
     */

	public class ShareItemReceiver extends BroadcastReceiver {

		/**
		 * Action this receiver is registered for in setDataToViews.
		 */
		public static final String SHARE_RESPONSE = "com.appyvent.intent.action.SHARE_RESPONSE";
		/**
		 * Extra key holding the row position. A broadcast without it resolves to position 0.
		 */
		public static final String RESPONSE_ROW_POS = "com.appyvent.intent.action.RESPONSE_ROW_POS";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every live feed (the home's too, under an event) hears the broadcast: only the one
			// on screen owns the row.
			if (!isResumed()) return;

			// Stored so that the context menu and its actions, which run later, act on this row.
			shareItemId = intent.getIntExtra(RESPONSE_ROW_POS, 0);

			JSONEventFeedNode cell = getCellForRow(shareItemId);
			if (cell != null) {
				// The row type goes into the button's tag for onCreateContextMenu. The menu is
				// registered only long enough to show it, so long-pressing the button does not
				// open it afterwards.
				fam_feed_menu.setTag(cell.get_type());
				registerForContextMenu(fam_feed_menu);
				fam_feed_menu.showContextMenu();
				unregisterForContextMenu(fam_feed_menu);
			}

		}
	}

	/**
	 * Report photo to server
	 */
	private void makeJsonReportPhotoReq(final String photoId) {

		// Sends the item id and the current user id to the report URL of this event.
		Map<String, String> params = new HashMap<String, String>();
		params.put("item_id", photoId);
		params.put("user_id", NDUser.getInstance(getActivity()).getUserId());

		String eventKey = mEventData.eventKey;
		CustomRequest jsObjRequest = new CustomRequest(Method.POST,
				Const.getReportPhotoUrl(getActivity(), eventKey), params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							if (response == null) {
								Log.d(TAG, "response == null");
							} else {
								String jAnswer = response.getString("status");
								Log.e("jsonParse", "Comments: " + jAnswer);

								// On status "ok", the feed reloads from the start and the server's
								// message is shown in a toast. Any other status is only logged.
								if (jAnswer.equalsIgnoreCase("ok")) {
									loadFeedDataFromServer();
									Toast.makeText(
											getActivity(),
											response.getString("message"),
											Toast.LENGTH_SHORT).show();
								}

							}
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						String errorTitle = getResources().getString(R.string.general_error_title);
						Utils.showAlertView(getActivity(), errorTitle, getString(R.string.general_error_default));
					}
				});

		// Adding request to request queue
		NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);

	}

	/**
	 * The list returned here is still empty when the method returns. The response fills it and
	 * then assigns it to eventAlbums, which is what the share screen receives.
	 */
	private ArrayList<EventAlbum> getAlbumList() {

		final ArrayList<EventAlbum> albums = new ArrayList<EventAlbum>();

		// Sent as a POST with no parameters; only the event key in the URL selects the albums.
		CustomRequest jsObjRequest = new CustomRequest(
				Method.POST,
				Const.getAlbumListURL(getActivity(), mEventData.eventKey),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response == null) {
								Log.d(TAG, "response == null");
								return;
							} else {
								Log.d(TAG, response.toString());
								JSONDataArr = response
										.getJSONArray(TAG_TABLE_NAME);
								// Each entry needs "name" and "id". A missing key stops the loop,
								// but any albums already added are kept.
								int count = JSONDataArr.length();
								for (int i = 0; i < count; i++) {

									JSONObject c = JSONDataArr
											.getJSONObject(i);

									EventAlbum eventAlbum = new EventAlbum();
									eventAlbum.setAlbumName(c.getString("name"));
									eventAlbum.setAlbumNo(c.getString("id"));
									
									albums.add(eventAlbum);
									c.getString("event_id");

								}
							}
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}

						// If no album was parsed, a single default album with id "1" is added. A
						// null response returns earlier and does not reach this step.
						if (albums.size() == 0) {
							EventAlbum eventAlbum = new EventAlbum();
							eventAlbum.setAlbumName("General");
							eventAlbum.setAlbumNo("1");
							albums.add(eventAlbum);
						}
						eventAlbums = albums;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						String errorTitle = getResources().getString(R.string.general_error_title);
						Utils.showAlertView(getActivity(), errorTitle, getString(R.string.general_error_default));
					}
				});

		// Adding request to request queue
		NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);

		return albums;
	}

	private void sendPostData(PostData postData) {

        // The post's album is always set to "1" before sending, whatever the post screen supplied.
        SendPostText sendPostText = new SendPostText(getActivity());
        sendPostText.postData = postData;
        sendPostText.postData.albumId = "1";
        sendPostText.eventKey = mEventData.eventKey;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // Request and response bodies are logged only in debug builds.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // A new Retrofit client is built for each post, with the base URL taken from a string
        // resource and Gson for the body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        SendPostDataInterface anInterface = retrofit.create(SendPostDataInterface.class);

        // The call runs asynchronously, and on Android Retrofit delivers its callbacks on the main
        // thread.
        Call<ItemDataReceived> call = anInterface.send(sendPostText);
        call.enqueue(new Callback<ItemDataReceived>() {
            @Override
            public void onResponse(Call<ItemDataReceived> call, retrofit2.Response<ItemDataReceived> response) {

                // When the helper finds no server error, the feed reloads from the start and the
                // list scrolls to the top to show the new post.
                boolean hasServerError = Utils.handleServerErrorResponse(getActivity(), response);
                if (!hasServerError) {
                    loadFeedDataFromServer();
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onFailure(Call<ItemDataReceived> call, Throwable t) {
                Utils.showAlertView(getActivity(), getString(R.string.general_error_title), t.getMessage());

            }
        });
    }

	interface SendPostDataInterface {

        /**
         * Path relative to the api_url_v2 base URL; the SendPostText body is sent as JSON.
         */
        @POST("feed/sharePost")
        Call<ItemDataReceived> send(@Body SendPostText sendPostText);
	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passes the result to EasyPermissions, which then calls onPermissionsGranted or
		// onPermissionsDenied and any AfterPermissionGranted method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Only the storage request code has an action: it retries the save.
		switch (requestCode) {
		case WRITE_EXTERNAL_STORAGE_PERMISSION:
			saveImageToGallery();
			break;

		default:
			break;
		}
	}

	/**
	 * A denial needs no action: the save simply does not happen.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}

	/**
	 * Uploads the media described by uploadImageUrl, mUploadFileType, uploadComment and
	 * current_album_number. These must be set before execute. It shows a preview with progress,
	 * posts a multipart form, and then reloads the feed or shows the server's message.
	 */
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			// execute is called from the worker thread, and onPreExecute runs on the calling
			// thread, so the view changes are posted to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					fam_feed_menu.setVisibility(View.GONE);
					noCellTxt.setVisibility(View.GONE);
					uploadView.setVisibility(View.VISIBLE);
					// "movie" uploads are previewed with a video thumbnail. Any other type is
					// decoded from the file as an image.
					if ("movie".equals(mUploadFileType)) {
						uploadView.setImage(com.mivono.appyvent.utils.Utils
								.getThumbnailVideo(uploadImageUrl));
					} else {
						uploadView.setImage(BitmapFactory
								.decodeFile(uploadImageUrl));
					}

					// Progress starts at zero; onProgressUpdate then moves it.
					uploadView.setProgressValue(0);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Receives the percentage published from the entity's transfer callback.
			uploadView.setProgressValue(progress[0]);
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;

			// A new client is created for each upload.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Const.getUploadImageUrl(
					getActivity(), mEventData.eventKey));

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE,
						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// Converts bytes sent into a percentage of totalSize. For example,
								// 512 of 2048 bytes gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));

							}
						});

				File sourceFile = new File(uploadImageUrl);
				// The decoded bitmap supplies only the image size fields. For movies it is
				// replaced by the video thumbnail.
				Bitmap myBitmap = BitmapFactory.decodeFile(sourceFile
						.getAbsolutePath());

				// Adding file data to http body
				entity.addPart("photo", new FileBody(sourceFile));

				// Movies also send their thumbnail as a JPEG part named "videoThumb" at quality
				// 100.
				if ("movie".equals(mUploadFileType)) {
					myBitmap = Utils.getThumbnailVideo(uploadImageUrl);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();
					entity.addPart("videoThumb", new ByteArrayBody(data,
							"image/jpeg", "img.jpg"));
				}

				entity.addPart("type", new StringBody(mUploadFileType));

				// A missing album id is sent as an empty string.
				if (current_album_number == null) {
					current_album_number = "";
				}

				entity.addPart("album_id", new StringBody(
						current_album_number));

                String toServerUnicodeEncoded = StringEscapeUtils.escapeJava(uploadComment);

                // Extra parameters passed to server
				entity.addPart("comment", new StringBody(toServerUnicodeEncoded
				));

				entity.addPart("rawData", new StringBody(
						uploadComment));

				// Width and height are sent only when a bitmap could be obtained.
				if (myBitmap != null) {
					entity.addPart(
							"img_width",
							new StringBody(Integer.toString(myBitmap.getWidth())));
					entity.addPart(
							"img_height",
							new StringBody(Integer.toString(myBitmap
									.getHeight())));
				}

				entity.addPart(
						"device_type", new StringBody("android"));
                entity.addPart(
                        "user_id", new StringBody(NDUser.getInstance(getActivity()).getUserId()));

				// The length is read after all parts are added and before execution, so the
				// progress callback has the full size to divide by.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 reply passes the server body on. Any other status, and the
				// IOException text below, are plain text rather than JSON, so parsing them in
				// onPostExecute throws, which hides the upload view and shows the error alert.
				if (statusCode == HttpStatus.SC_OK) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: "
							+ statusCode;
				}

			} catch (IOException e) {
				responseString = e.toString();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, "Response from server: " + result);

			try {

				// If the fragment is no longer attached, the method returns before parsing.
				if (getActivity() == null) {
					return;
				}

				JSONObject resultObj = new JSONObject(result);

				// On "ok", the list scrolls to the top and the feed reloads. If the item's own
				// status is not "active", the server message is shown in an alert with an empty
				// title.
				if (resultObj.getString("status").equalsIgnoreCase("ok")) {

					JSONObject c = resultObj.getJSONObject("data");

                    mLayoutManager.scrollToPosition(0);
					noCellTxt.setVisibility(View.GONE);
					loadFeedDataFromServer();

					if (!c.getString("status").equals("active")) {

						final String msg = resultObj.getString("message");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showAlertView(getActivity(), "", msg);
							}
						});

					}

				} else {

					// A non-"ok" reply shows the server's message under the error title.
					final String msg = resultObj.getString("message");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), msg);
						}
					});
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				Utils.showAlertView(getActivity(), getResources().getString(R.string.general_error_title), getString(R.string.general_error_default));
			}

			// After either outcome, the upload view is hidden and the main button is set visible,
			// regardless of the stored settings.
			uploadView.setVisibility(View.GONE);
			fam_feed_menu.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled share screen reopens the camera in photo mode. Other cancelled results are
        // ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (RESULT_SAVE_FEED == requestCode) {
                openUniversalMedia(true);
            }

            return;
        }

        switch (requestCode) {

            case RESULT_FEED_CONTENT:
                // Returning from the detail screen with RESULT_OK reloads the feed from the start.
                loadFeedDataFromServer();
                break;

            case RESULT_POST_TEXT:
                // The text-post screen returns a Serializable PostData, which is sent through
                // Retrofit.
                PostData postData = (PostData)data.getSerializableExtra("post_data");
                sendPostData(postData);

                break;

            case RESULT_SAVE_FEED:
                // Only the first share result after a capture starts an upload; the camera branch
                // resets the flag for the next capture.
                if (!isFeedSaved) {
                    isFeedSaved = true;
                    // These fields must be set before the task starts, because the upload reads
                    // them on another thread.
                    uploadImageUrl = data.getStringExtra("image_path");
                    uploadComment = data.getStringExtra("post_comment");
                    current_album_number = data.getStringExtra("album_number");
                    mUploadFileType = data.getStringExtra("media_type");

                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            new UploadFileToServer().execute();
                        }
                    };
                    // The upload is started 10 ms later on the static worker thread, which is
                    // where execute is called.
                    worker.schedule(task, 10, TimeUnit.MILLISECONDS);
                }
                break;

            case CAMERA_RQ:

                // A capture without a URI does nothing.
                Uri mediaUri = data.getData();
                if (mediaUri != null) {
                    isFeedSaved = false;

                    // The share screen receives the file path, the MIME type and the album list.
                    // The album list is null if the album request has not answered yet.
                    Intent intent = new Intent(getActivity(), ActivityShareFeed.class);
                    intent.putExtra("image_path", mediaUri.getPath());
                    intent.putExtra("media_type", data.getType());
                    intent.putExtra("event_albums", eventAlbums);

                    startActivityForResult(intent, RESULT_SAVE_FEED);
                }

                break;
        }
    }
}
