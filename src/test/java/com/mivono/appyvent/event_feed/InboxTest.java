/*
 * Opens the event's inbox tab under Robolectric and checks it against notifications held in the
 * stub server's state. inbox taps the tab and waits for the expected row count, demos finds user
 * 1's notification of a type on the server side, and open taps a row and takes the intent it
 * starts. The first test reads, opens, cancels and then confirms a delete; the second adds four
 * notification types and checks which screen each row starts.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.peoples.ActivityTabsPerson;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.ActivityFragmentHolder;
import com.mivono.appyvent.utils.ActivityWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 22: the inbox of the event, marking read, deleting, opening what a notification names. */
public class InboxTest extends EventTests {

    private static ListView inbox(final ActivityEventMain activity, final int rows) throws Exception {
        activity.findViewById(R.id.bt_event_tab_inbox).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter may be unset or short until loading ends, so the wait checks both before
        // comparing the count.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Returns the first matching notification in the server's list, or null if none; tests keep
     * the object and poll its fields for the server's update.
     */
    private static State.Notification demos(String type) {
        for (State.Notification n : StubServer.state().notifications)
            if (n.userId.equals("1") && n.type.equals(type)) return n;
        return null;
    }

    private static Intent open(ActivityEventMain activity, ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call does not
        // see it again.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void readsMarksReadDeletesAndOpens() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        ListView list = inbox(activity, 2);
        State.Notification comment = demos("comment");
        assertEquals("Omer Cohen commented on your post", ((TextView) list.getChildAt(0).findViewById(R.id.msgTxt)).getText().toString());

        Intent opened = open(activity, list, 0);
        assertEquals(ActivityFeedContent.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getAction());
        assertEquals("117", ((PushObject) opened.getSerializableExtra("push")).item_id);
        // After opening one of the two rows the badge reads 1, and the server later marks that
        // notification read.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_inbox_badge)).getText().toString());
        idleUntil(() -> "read".equals(comment.status));

        State.Notification cheers = demos("cheers");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(50);
        assertEquals(2, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this notification?", shadowOf(ask).getMessage().toString());
        // Only the positive button removes the row from the list, after which the server sets the
        // deleted flag.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertEquals(1, list.getAdapter().getCount());
        idleUntil(() -> cheers.deleted);
    }

    @Test
    public void routesEachTypeToItsScreen() throws Exception {
        String[] types = {"event", "webview", "profile", "people"};
        synchronized (StubServer.class) {
            for (String type : types) {
                State.Notification n = new State.Notification();
                n.id = "9" + type.length();
                n.userId = "1";
                n.eventKey = PARTY;
                n.type = type;
                n.actionTitle = "A " + type;
                n.photoUrl = StubServer.BASE + "/static/avatar_2.png";
                n.targetId = "2";
                n.date = "2026-01-01 10:00:00";
                n.msgUrl = StubServer.BASE + "/pages/" + type + ".html";
                StubServer.state().notifications.add(n);
            }
        }
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        // Six rows: the two the first test sees and the four added here.
        ListView list = inbox(activity, 6);
        // Rows come in reverse order of adding, so row r pairs with types[3 - r]: row 0 is
        // "people" and opens ActivityFragmentHolder, row 3 is "event" and opens ActivityHomeMain.
        Class<?>[] screens = {ActivityFragmentHolder.class, ActivityTabsPerson.class, ActivityWebView.class, ActivityHomeMain.class};
        for (int row = 0; row < screens.length; row++) {
            Intent opened = open(activity, list, row);
            assertEquals(screens[row].getName(), opened.getComponent().getClassName());
            PushObject push = (PushObject) opened.getSerializableExtra("push");
            assertEquals(types[types.length - 1 - row], push.push_type);
            assertEquals("2", push.item_id);
            assertEquals(PARTY, push.event_key);
        }
        // Row 0, the people notification, names FragmentTabsPeoples as the holder's fragment; row
        // 2, the webview one, carries its page URL.
        assertEquals(FragmentTabsPeoples.class.getName(), open(activity, list, 0).getStringExtra("fragment"));
        assertTrue(((PushObject) open(activity, list, 2).getSerializableExtra("push")).url.endsWith("/pages/webview.html"));
    }
}
