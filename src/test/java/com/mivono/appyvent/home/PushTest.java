/*
 * Robolectric tests of push and install-referrer handling, both sent as broadcasts to the app's
 * own package. push() broadcasts a receive intent with a JSON payload and idles 100 ms, away()
 * empties the running-process list so the app no longer counts as in front, and notificationTap()
 * returns the intent saved in the first notification's contentIntent. With the app in front, a
 * push starts the ActivityPush popup and posts no notification; in the background, each push type
 * becomes a notification whose tap opens the screen for that type. The referrer test checks which
 * referrer strings end up in shared preferences.
 */
package com.mivono.appyvent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityFeedContent;
import com.mivono.appyvent.peoples.ActivityTabsPerson;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.mivono.appyvent.utils.ActivityFragmentHolder;
import com.mivono.appyvent.utils.ActivityWebView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends HomeTests {

    private static void push(String json) throws Exception {
        // setPackage confines the broadcast to this app's receivers, and the 100 ms idle lets the
        // receiver run before anything is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("com.parse.Data", json));
        idleFor(100);
    }

    /** The user leaves the app: its process is no longer in the foreground (the host has it there). */
    private static void away() {
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
    }

    /** What a tap on the newest notification opens. */
    private static Intent notificationTap() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification in the manager's list is read, and its PendingIntent's saved
        // intent is returned without being sent.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushWithTheAppInFrontShowsThePopupWhoseOpenGoesToItsScreen() throws Exception {
        logIn();
        // The people push carries an alert text and an event key but no event code.
        push("{\"push_type\":\"people\",\"alert\":\"Omer wants to connect\",\"event_key\":\"evt1-home\"}");
        // The popup is started from the application rather than an activity, so it is read from
        // the application's shadow.
        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityPush.class.getName(), popupIntent.getComponent().getClassName());
        // With the app in front, no notification is posted.
        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        ActivityPush popup = start(ActivityPush.class, popupIntent);
        TextView message = (TextView) popup.findViewById(R.id.tv_push_message);
        assertEquals("Omer wants to connect", message.getText().toString());
        ((ViewGroup) ((ViewGroup) message.getParent()).getChildAt(1)).getChildAt(1).performClick();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(ActivityFragmentHolder.class.getName(), next.getComponent().getClassName());
        // Open routes to People through ActivityFragmentHolder, with FragmentTabsPeoples named in
        // its fragment extra.
        assertEquals(FragmentTabsPeoples.class.getName(), next.getStringExtra("fragment"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void inTheBackgroundEachPushTypeIsANotificationThatOpensTheScreenItNames() throws Exception {
        logIn();
        away();
        // These pairs map each push type to the activity its tap must open; event and news both
        // land on the home.
        String[][] routes = {
                {"event", ActivityHomeMain.class.getName()},
                {"comment", ActivityFeedContent.class.getName()},
                {"webview", ActivityWebView.class.getName()},
                {"center", ActivityFragmentHolder.class.getName()},
                {"profile", ActivityTabsPerson.class.getName()},
                {"news", ActivityHomeMain.class.getName()}};
        for (String[] route : routes) {
            // Each push carries PARTY1 as its event code and its type in the alert, so a wrong
            // route is reported by type.
            push("{\"push_type\":\"" + route[0] + "\",\"alert\":\"A " + route[0] + " push\",\"event_code\":\"PARTY1\"}");
            Intent tap = notificationTap();
            assertEquals(route[0], route[1], tap.getComponent().getClassName());
            assertEquals("push", tap.getAction());
        }
        // A number of six on the first notification shows the pushes are counted on one
        // notification, which is the one each tap above was read from.
        assertEquals(routes.length, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).number);
    }

    @Test
    public void tappingAnEventPushJoinsItsEvent() throws Exception {
        logIn();
        away();
        push("{\"push_type\":\"event\",\"alert\":\"The party starts soon\",\"event_code\":\"PARTY1\"}");
        // The tap's intent starts the home, which then joins PARTY1.
        assertEntered(home(notificationTap()), "PARTY1");
    }

    @Test
    public void theInstallReferrerKeepsTheEventNameAndCode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A referrer with av_code but no av_eventname saves nothing under av_referer.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "av_code=GALA1"));
        idleFor(100);
        assertFalse(app.getSharedPreferences("com.mivono.appyvent.intent.action.AV_REFERER", Context.MODE_PRIVATE).contains("av_referer"));
        // With both parts present after another parameter, the name and the code are stored joined
        // by "&", which here gives "Winter Gala&GALA1".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=mail&av_eventname=Winter Gala&av_code=GALA1"));
        idleFor(100);
        assertEquals("Winter Gala&GALA1", app.getSharedPreferences("com.mivono.appyvent.intent.action.AV_REFERER", Context.MODE_PRIVATE)
                .getString("av_referer", null));
    }
}
