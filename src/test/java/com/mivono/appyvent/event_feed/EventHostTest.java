/*
 * Exercises the event screen as it opens after a join. The user is recorded as in the event, the
 * inbox badge is filled and the loading screen is launched with the event data, then closes after
 * its delay. The five tab buttons each select themselves and show their own fragment, which is
 * found by its class name used as a tag. The back-press dialog either keeps the user in the event
 * or takes them out. Two further tests cover an event with a null theme colour and a recreated
 * activity.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the event host, its "get ready" screen, its five tabs, leaving the event. */
public class EventHostTest extends EventTests {

    @Test
    public void entersSwitchesTabsAndLeaves() throws Exception {
        // enter logs in user 1 and joins with the code, after which PARTY1 is stored as the user's
        // current event.
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        assertEquals("PARTY1", NDUser.getInstance(activity).getInEvent());
        // The badge reads 2 once the feed has loaded.
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_inbox_badge)).getText().toString());

        // The first intent the event screen starts is the loading screen, carrying the same event
        // under "event_data".
        Intent loading = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEventLoading.class.getName(), loading.getComponent().getClassName());
        ActivityEventLoading splash = start(ActivityEventLoading.class, loading);
        assertEquals("Summer Party", ((TextView) splash.findViewById(R.id.tv_loading_event_name)).getText().toString());
        String date = ((EventData) loading.getSerializableExtra("event_data")).eventDate;
        // The expected date is built with the same Utils.convertDateToString the screen uses, so
        // the check does not depend on a fixed format.
        assertEquals(Utils.convertDateToString(date), ((TextView) splash.findViewById(R.id.tv_loading_event_date)).getText().toString());
        idleFor(100);
        // Three seconds of main-looper time pass the splash's delay, after which it has finished.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());

        // tabs and shown are paired by index: each button must end up selected and its fragment
        // visible. Home comes last, so the feed is on screen again at the end.
        int[] tabs = {R.id.bt_event_tab_inbox, R.id.bt_event_tab_people, R.id.bt_event_tab_information, R.id.bt_event_tab_more, R.id.bt_event_tab_home};
        Class<?>[] shown = {FragmentInbox.class, FragmentTabsPeoples.class, FragmentInformation.class, FragmentMore.class, FragmentEventFeed.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertTrue(activity.findViewById(tabs[i]).isSelected());
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(shown[i].getName()).isVisible());
        }

        // The first back press opens the exit dialog; the negative button keeps PARTY1 as the
        // current event.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(50);
        assertEquals("PARTY1", NDUser.getInstance(activity).getInEvent());
        // The second back press with the positive button leaves: the current event becomes "0" and
        // the activity finishes.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertEquals("0", NDUser.getInstance(activity).getInEvent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensAnEventThatHasNoThemeColour() throws Exception {
        logIn("1", "Demo");
        EventData event = join("1", "PARTY1");
        // A null themeColor must not stop the screen: home stays selected, the feed fills to three
        // items and the loading screen still shows the name.
        event.themeColor = null;
        ActivityEventMain activity = start(ActivityEventMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEventMain.class).putExtra("event_data", event));
        assertTrue(activity.findViewById(R.id.bt_event_tab_home).isSelected());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        ActivityEventLoading splash = start(ActivityEventLoading.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Summer Party", ((TextView) splash.findViewById(R.id.tv_loading_event_name)).getText().toString());
    }

    @Test
    public void keepsOneFragmentATabWhenTurned() throws Exception {
        logIn("1", "Demo");
        // setup drives the activity to resumed through the controller, which can later recreate
        // the same activity the way a rotation does.
        ActivityController<ActivityEventMain> controller = Robolectric.buildActivity(ActivityEventMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEventMain.class).putExtra("event_data", join("1", "PARTY1"))).setup();
        controller.get().findViewById(R.id.bt_event_tab_inbox).performClick();
        idleFor(300);
        // recreate rebuilds the activity from its saved state, and the restored fragments must not
        // be added a second time.
        ActivityEventMain activity = controller.recreate().get();
        idleFor(300);
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size()); // the feed and the inbox, once each
        // After the turn, the inbox tag still resolves to a fragment, and that fragment becomes
        // visible.
        activity.findViewById(R.id.bt_event_tab_inbox).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(FragmentInbox.class.getName()).isVisible());
    }
}
