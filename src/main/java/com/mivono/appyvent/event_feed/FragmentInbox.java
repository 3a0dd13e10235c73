/*
 * Shows the user's notification inbox for one event and keeps the inbox badge on ActivityEventMain
 * in step with it. onCreateView reads the EventData argument, styles the refresh indicator, wires
 * the list's click handlers and then requests the notifications. A successful reply first counts
 * the entries whose status is "new" to set the badge, then rebuilds the adapter from the same
 * array. A tap marks an item read on the server and locally and opens it through
 * NotificationReceiver, while a long press asks for confirmation and deletes it; both paths adjust
 * the shared newNotificationCount without letting it go below zero. Every request is tagged with
 * TAG and cancelled in onDestroy.
 */
package com.mivono.appyvent.event_feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.NotificationsManagerListAdapter;
import com.mivono.appyvent.json.JSONNotificationsManagerNode;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomRequest;
import com.mivono.appyvent.utils.FragmentCanVerticallyScroll;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.NotificationReceiver;
import com.mivono.appyvent.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInbox extends FragmentCanVerticallyScroll {
    private static final String TAG = FragmentInbox.class.getSimpleName();

    RelativeLayout emptyView;
    ListView listView;
    ArrayList<JSONNotificationsManagerNode> listDataArr;
    /**
     * Number of notifications with status "new". It is reset by initBadgeNumber on each load and
     * decremented by the tap and delete handlers.
     */
    int newNotificationCount = 0;
    private MenuItem menu_post;
    private EventData mEventData;

    private boolean mLoaded;
    private SwipeRefreshLayout srl_refresh;

    private NotificationsManagerListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The rest of the setup order matters: setDataToViews must assign mEventData before
        // getNotificationDataFromServer reads its event key.
        View v = inflater.inflate(R.layout.fragment_inbox, container, false);

        NDapplication.sBranchIoObject = null;

        setHasOptionsMenu(true);

        getViewsIds(v);
        setDataToViews();
        handleClicks();
        getNotificationDataFromServer();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item already in the menu, including items added by the host activity, so
        // the inbox shows no options of its own.
        menu.clear();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG stops queued callbacks that touch srl_refresh, listView or getActivity
        // from being delivered once the fragment is gone.
        NDapplication.getInstance().cancelPendingRequests(TAG);
    }

    private void handleClicks() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    // The status is read before it is overwritten with "read" below; checking it
                    // afterwards would always find the item not new and would never lower the
                    // count.
                    JSONNotificationsManagerNode obj = mAdapter.getObject(position);
                    boolean wasNew = "new".equalsIgnoreCase(obj.get_status());
                    // The mark-read request is sent even for items already read; the local change
                    // is applied at once, without waiting for the reply.
                    sendNotificationReadToServer(obj.get_notifId());
                    obj.set_status("read");
                    mAdapter.notifyDataSetChanged();
                    prepareAndOpenNotification(obj);
                    // only unread notifications lower the badge count
                    if (wasNew && newNotificationCount > 0) {
                        newNotificationCount--;
                    }
                    // The badge is pushed on every tap, even when the count did not change.
                    setBadgeNumber(newNotificationCount);

            }
        });

        //in order to enable long pressed clicking
        listView.setLongClickable(true);

        //handle long pressed click
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                // Returning true consumes the long press, so the item click handler (and with it
                // mark-read and open) does not also fire.
                didLongPressOnCell(position);
                listView.setItemChecked(position, true);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean toRet;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                toRet = true;
                break;

            default:
                toRet = super.onOptionsItemSelected(item);
                break;
        }

        return toRet;
    }

    private void getViewsIds(View v) {
        listView = (ListView) v.findViewById(R.id.listView);
        emptyView = (RelativeLayout) v.findViewById(R.id.emptyView);
        srl_refresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh);
    }

    private void setDataToViews() {
        // Requires arguments holding an EventData under "event_data"; if it is absent, the later
        // request building fails when it reads mEventData.eventKey.
        mEventData = (EventData) getArguments().getSerializable("event_data");
        if (mEventData != null) {
            int mColor;
            // A null or unparseable themeColor makes parseColor throw, and the user's app colour
            // is used instead. That fallback is not guarded and would throw if it is also invalid.
            try {
                mColor = Color.parseColor(mEventData.themeColor);
            } catch (Exception e) {
                mColor = Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString());
            }

            // Pull-to-refresh is disabled, so the indicator only appears when it is set
            // programmatically during a load.
            srl_refresh.setEnabled(false);
            srl_refresh.setColorSchemeColors(mColor, mColor, mColor);
            if (mEventData != null && mEventData.isFromHome) {
                // When the inbox is opened from home, a bottom padding equal to the
                // two_way_view_height dimension is added to the list.
                listView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.two_way_view_height));
            } else {
                listView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /*
    Handle long presses in the list and show the relevant alert
     */
    private void didLongPressOnCell(final int position) {
        String msg = getString(R.string.general_notif_delete_msg);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText(msg);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg).setCancelable(false)
                .setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.general_delete), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // The row is looked up only when Delete is tapped, using the position
                        // captured at the moment of the long press.
                        JSONNotificationsManagerNode obj = mAdapter.getObject(position);
                        // The server delete is fired and the row is removed locally straight away,
                        // whether or not the request later succeeds.
                        sendDeleteNotificationToServer(obj.get_notifId());

                        String notificationStatus = obj.get_status();
                        if (notificationStatus.toLowerCase().equals("new")) {
                            newNotificationCount--;
                            // Clamps the count at zero, so deleting when the count is already 0
                            // leaves the badge at 0 rather than -1.
                            if (newNotificationCount < 0) newNotificationCount = 0;
                            setBadgeNumber(newNotificationCount);
                        }
                        if (menu_post != null)
                            menu_post.setTitle("" + newNotificationCount + ' ' + getString(R.string.notification_manager_new));
                        mAdapter.remove(obj);
                        // Re-setting the same adapter makes the list redraw from scratch after the
                        // removal.
                        listView.setAdapter(mAdapter);
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /*
   Prepare notification data object and send it to the relevant notification receiver class
    */
    private void prepareAndOpenNotification(JSONNotificationsManagerNode node) {
        // The PushObject combines fields of the notification node with the current event's key, id
        // and theme colour. item_id is first set to the notification id, but it is overwritten
        // below.
        PushObject pushObject = new PushObject();
        pushObject.event_code = node.get_accessCodeStr();
        pushObject.push_type = node.get_typeStr();
        pushObject.event_key = mEventData.eventKey;
        pushObject.url = node.get_webURLStr();
        pushObject.event_id = mEventData.eventId;
        pushObject.item_id = node.get_notifId();
        pushObject.title = node.get_title();
        pushObject.themeColor = mEventData.themeColor;
        String itemId = "";

        JSONObject data = node.get_feedNode();


        // item_id ends up as the feed node's "image" value, or "" when that key is absent or
        // cannot be read.
        if (Utils.checkJsonKeyExist(data, "image")) {
            try {
                itemId = data.getString("image");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pushObject.item_id = itemId;

        // The target activity class is chosen from the push type; both people-related types also
        // name FragmentTabsPeoples as the fragment to show.
        Class sClass = NotificationReceiver.getPushClassName(pushObject.push_type);
        Intent intent = new Intent(getActivity(), sClass);
        intent.setAction("push");
        intent.putExtra("push", pushObject);
        if (NotificationReceiver.PUSH_TYPE_PEOPLE.equals(pushObject.push_type) || NotificationReceiver.PUSH_TYPE_PEOPLE_MAIN.equals(pushObject.push_type))
            intent.putExtra("fragment", com.mivono.appyvent.peoples.FragmentTabsPeoples.class.getName());
        startActivity(intent);
    }

    /*
    Count the unread notifications and update their count in the badge on the tab bar
     */
    private void initBadgeNumber(JSONArray arr) {

        // A null array leaves both the count and the badge unchanged.
        if (arr == null) {
            return;
        } else {
            //Count the unread notifications
            try {
                // The count is reset before counting, so reloads do not add to the old value. For
                // statuses "new", "read", "NEW" it ends at 2. A missing "status" throws and stops
                // the loop, but the badge is still set from the entries counted so far.
                newNotificationCount = 0;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    String notificationStatus = c.getString("status");
                    if (notificationStatus.toLowerCase().equals("new")) {
                        newNotificationCount++;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            setBadgeNumber(newNotificationCount);
        }
    }

    /**
     * If the host is not an ActivityEventMain, the cast throws, the exception is caught and
     * printed, and the badge update is skipped. A null activity, as happens while detached, is
     * skipped too.
     */
    private void setBadgeNumber(int number) {
        try {
            ActivityEventMain activity = (ActivityEventMain) getActivity();
            if (activity != null) {
                activity.setInboxBadge(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Set the loaded notifications data to the list
     */
    private void setDataToList(final JSONArray arr, Boolean showEventName) {

        // Each load creates a new, empty adapter and puts it on the list, discarding any earlier
        // rows before the new ones are added.
        listDataArr = new ArrayList<>();
        mAdapter = new NotificationsManagerListAdapter(getActivity(), R.layout.notification_manager_list_item, new ArrayList<JSONNotificationsManagerNode>(), mEventData.themeColor);
        listView.setAdapter(mAdapter);
        int count = 0;
        if (arr != null) {
            count = arr.length();
        }
        // Only turns the empty view on; the setEmptyView call made by the caller lets ListView
        // itself switch it off when rows exist.
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        try {
            for (int i = 0; i < count; i++) {
                JSONObject c = arr.getJSONObject(i);
                // Missing keys fall back to defaults: "0" for access_code, the default icon string
                // for photo, and "" for the other fields. The web title is always the fixed text
                // "New Notification".
                String accessCode = Utils.checkObjectExist(c, "access_code", "0");
                String img = Utils.checkObjectExist(c, "photo", getString(R.string.default_icon));
                String type = Utils.checkObjectExist(c, "type", "");
                String titleStr = Utils.checkObjectExist(c, "action_title", "");
                String urlStr = Utils.checkObjectExist(c, "msg_url", "");
                String webTitleStr = "New Notification";
                String dateStr = Utils.checkObjectExist(c, "date", "");
                String notifIdStr = Utils.checkObjectExist(c, "id", "");
                String statusStr = Utils.checkObjectExist(c, "status", "");
                String eventNameStr = Utils.checkObjectExist(c, "event_name", "");

                JSONNotificationsManagerNode eventCell = new JSONNotificationsManagerNode(titleStr, dateStr, accessCode, img, type, webTitleStr, urlStr, notifIdStr, statusStr, eventNameStr, c);

                // Passes the event's isFromHome flag through to each row.
                eventCell.set_shouldShowEventNmae(showEventName);

                mAdapter.addElement(eventCell);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The progress dialog is stopped even if a JSONException ends the loop early, in which
            // case only the rows added before the error are shown.
            Utils.stopProgressDialog();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false before onCreateView has assigned listView.
        return listView != null && listView.canScrollVertically(direction);
    }

    private void getNotificationDataFromServer() {
        // Posting to the view's message queue delays setRefreshing until the view has been
        // attached, so the indicator shows even though this runs during onCreateView.
        srl_refresh.post(new Runnable() {
            @Override
            public void run() {
                srl_refresh.setRefreshing(true);
            }
        });

        Map<String, String> params = new HashMap<>();
        String userID = NDUser.getInstance(getActivity()).getUserId();
        params.put("user_id", userID);
        params.put("event_key", mEventData.eventKey);

        CustomRequest jsObjRequest = new CustomRequest(Method.POST, Const.getNotificationManagerUrl(getActivity()),
                params, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    srl_refresh.setRefreshing(false);
                } else {
                    try {
                        Log.d(TAG, response.toString());
                        String jAnswer = response.getString("status");
                        // A reply whose status is not "ok" shows no alert; the finally block just
                        // stops the spinner.
                        if ("ok".equalsIgnoreCase(jAnswer)) {
                            // A missing "data" array throws here and is only logged, leaving the
                            // list and the badge as they were.
                            final JSONArray array = response.getJSONArray("data");
                            listView.setEmptyView(emptyView);

                            // The badge is counted from the raw array before the rows are built;
                            // the two calls read the same array independently.
                            initBadgeNumber(array);
                            setDataToList(array, mEventData.isFromHome);

                            if (menu_post != null) {
                                menu_post.setTitle("" + newNotificationCount + ' ' + getString(R.string.notification_manager_new));
                            }

                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        srl_refresh.setRefreshing(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showAlertView(getActivity(), getString(R.string.general_error_title), getString(R.string.general_error_default));
                srl_refresh.setRefreshing(false);
            }
        });
        // Adding request to request queue
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    /**
     * The reply is ignored. On a network error an alert is shown, but the item stays marked read
     * locally and the badge stays lowered.
     */
    private void sendNotificationReadToServer(String notifId) {
        Map<String, String> params = new HashMap<>();
        String userID = NDUser.getInstance(getActivity()).getUserId();
        params.put("user_id", userID);
        params.put("notif_id", notifId);

        CustomRequest jsObjRequest = new CustomRequest(Method.POST, Const.getNotificationManagerMarkReadUrl(getActivity()),
                params, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showAlertView(getActivity(), getString(R.string.general_error_title), getString(R.string.general_error_default));
            }
        });
        // Adding request to request queue
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    /**
     * As with mark-read, the reply is ignored, and a failure only shows an alert; the row removed
     * by the caller is not restored.
     */
    private void sendDeleteNotificationToServer(String notifId) {
        Map<String, String> params = new HashMap<>();
        String userID = NDUser.getInstance(getActivity()).getUserId();
        params.put("user_id", userID);
        params.put("notif_id", notifId);

        CustomRequest jsObjRequest = new CustomRequest(Method.POST, Const.getNotificationManagerDeleteItemUrl(getActivity()),
                params, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showAlertView(getActivity(), getString(R.string.general_error_title), getString(R.string.general_error_default));
            }
        });
        // Adding request to request queue
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }
}
