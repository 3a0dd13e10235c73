/*
 * Handles Parse push broadcasts in onReceive. It reads the JSON payload under "com.parse.Data",
 * turns it into a PushObject with Gson and stamps it with the saved app colour. When
 * Utils.isApplicationBroughtToForeground reports true, the push goes straight to ActivityPush.
 * Otherwise it posts a system notification whose tap opens the activity that getPushClassName
 * picks for the push type. NDUser supplies the colour and keeps the running notification counter,
 * which rises by one per background push and is shown as the notification number; onReceive does
 * not call super.onReceive, so the push is handled entirely here.
 */
package com.mivono.appyvent.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityFeedContent;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.home.ActivityPush;
import com.mivono.appyvent.peoples.ActivityTabsPerson;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.google.gson.Gson;
import com.parse.ParsePushBroadcastReceiver;

public class NotificationReceiver extends ParsePushBroadcastReceiver {

    /**
     * Values of PushObject.push_type; onReceive and getPushClassName switch on these exact
     * strings, so any type not listed here falls back to the home screen.
     */
    public static final String PUSH_TYPE_EVENT = "event";
    public static final String PUSH_TYPE_RSVP = "rsvp";
    public static final String PUSH_TYPE_LIKE = "like";
    public static final String PUSH_TYPE_COMMENT = "comment";
    public static final String PUSH_TYPE_CHEERS = "cheers";
    public static final String PUSH_TYPE_PROFILE = "profile";
    public static final String PUSH_TYPE_PROFILE_MAIN = "profileMain";
    public static final String PUSH_TYPE_PEOPLE = "people";
    public static final String PUSH_TYPE_PEOPLE_MAIN = "peopleMain";
    public static final String PUSH_TYPE_CENTER = "center";
    public static final String PUSH_TYPE_WEBVIEW = "webview";
    public static final String PUSH_TYPE_REPORT = "report";

    /**
     * Set to the extras of the latest push that takes the notification path.
     */
    Bundle notificationData;

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        return R.drawable.small_icon;
    }

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    }

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return super.getActivity(context, intent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
    }

    /**
     * Left empty, so this callback starts no activity.
     */
    @Override
    public void onPushOpen(Context context,
                           Intent intent) {

    }

    @Override
    public void onReceive(Context context, Intent intent) { //receiving the push while the application in foreground or background
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Parse places the push payload, a JSON string, under this extra.
            String data = extras.getString("com.parse.Data");

            Gson gson = new Gson();
            PushObject push = gson.fromJson(data, PushObject.class);

            // If Gson yields no object, the push is dropped with no screen and no notification.
            if (push != null) {
                // Masking with 0xFFFFFF drops the alpha byte before formatting as six hex digits.
                // A saved "#80336699" parses to 0x80336699, masks to 0x336699 and becomes
                // "#336699", while the default "#000000" stays "#000000". A string parseColor
                // cannot read throws here.
                push.themeColor = String.format("#%06X", (0xFFFFFF & Color.parseColor(NDUser.getInstance(context).getAppColorString())));
                if (Utils.isApplicationBroughtToForeground(context)) {
                    Intent i = new Intent();
                    i.setClass(context, ActivityPush.class);
                    i.setAction("push");
                    i.putExtra("push", push);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    notificationData = extras;
                    // Read, increment, write: the counter in NDUser grows across pushes, e.g. a
                    // stored 2 becomes 3 and the notification shows 3.
                    int mNumMessages = NDUser.getInstance(context).getNotificationCounter();
                    mNumMessages++;
                    NDUser.getInstance(context).setNotificationCounter(mNumMessages);

                    Intent intentPush;
                    // A null push_type gives ActivityHomeMain; the switch below is guarded because
                    // switching on a null String throws.
                    intentPush = new Intent(context, NotificationReceiver.getPushClassName(push.push_type));
                    intentPush.setAction("push");
                    intentPush.putExtra("push", push);
                    if (push.push_type != null) {
                        switch (push.push_type) {
                            // People pushes also carry the FragmentTabsPeoples class name under
                            // "fragment" for ActivityFragmentHolder; a center push reaches the
                            // same activity without this extra.
                            case PUSH_TYPE_PEOPLE:
                            case PUSH_TYPE_PEOPLE_MAIN:
                                intentPush.putExtra("fragment", FragmentTabsPeoples.class.getName());
                                break;
                        }
                    }

                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentPush, Intent.FLAG_ACTIVITY_NEW_TASK);

                    Bitmap iconBt = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                    // The alert is shown as the one-line content and again, expanded, through
                    // BigTextStyle; tapping fires contentIntent and auto-cancel removes the
                    // notification.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.small_icon)
                                    .setLargeIcon(iconBt)
                                    .setContentTitle(context.getString(R.string.app_name))
                                    .setContentText(push.alert)
                                    .setAutoCancel(true)
                                    .setNumber(mNumMessages)
                                    .setContentIntent(contentIntent)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(push.alert));


                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // A fixed id of 0 makes each new push replace the previous notification
                    // instead of stacking; setNumber carries how many have arrived.
                    int notificationId = 0;
                    notificationManager.notify(notificationId, mBuilder.build());
                }
            }
        }
    }

    /**
     * Maps a push type to the activity a notification tap opens. Null and any unlisted type keep
     * the initial ActivityHomeMain, so "like" gives ActivityFeedContent while "unknown" gives
     * ActivityHomeMain.
     */
    public static Class getPushClassName(String pushName) {
        Class push_class = ActivityHomeMain.class;
        if (pushName == null) {
            push_class = ActivityHomeMain.class;
        } else {
            switch (pushName) {
                case PUSH_TYPE_EVENT:
                    push_class = ActivityHomeMain.class;
                    break;
                case PUSH_TYPE_LIKE:
				case PUSH_TYPE_CHEERS:
				case PUSH_TYPE_COMMENT:
				case PUSH_TYPE_RSVP:
					push_class = ActivityFeedContent.class;
					break;
				case PUSH_TYPE_WEBVIEW:
				case PUSH_TYPE_REPORT:
					push_class = ActivityWebView.class;
					break;
                case PUSH_TYPE_CENTER:
                    push_class = ActivityFragmentHolder.class;
                    break;
                case PUSH_TYPE_PROFILE:
                case PUSH_TYPE_PROFILE_MAIN:
                    push_class = ActivityTabsPerson.class;
                    break;
				case PUSH_TYPE_PEOPLE:
				case PUSH_TYPE_PEOPLE_MAIN:
					push_class = ActivityFragmentHolder.class;
					break;
			}
		}
		return push_class;
	}

}
