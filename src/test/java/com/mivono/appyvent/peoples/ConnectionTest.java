/*
 * Drives the connection buttons of the People tab rows and of the person screen with Robolectric
 * against StubServer, checking after every click both the link the server holds between two seed
 * users (through link) and what the UI shows. Each test starts from peopleTab or openPerson, which
 * log a seed user in and join PARTY1. Clicks answer asynchronously, so each step waits in
 * idleUntil until server state and view agree before the next click. The seed holds a pending
 * request from user 3 to user 1 and an active link between 1 and 2. Two tests also scan ShadowLog
 * for request bodies.
 */
package com.mivono.appyvent.peoples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.event_feed.ActivityFeedContent;
import com.mivono.appyvent.Objects.network.common.EventData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ConnectionTest extends PeopleHost {

    @Test
    public void rowsDeclineAddCancelAndTheOtherUserApproves() throws Exception {
        // Demo's all-people list puts incoming requests first, so row 0 is Omer with the yes/no
        // panel showing.
        ActivityEventMain demo = peopleTab("1");
        View omer = row(list(demo, 0), 0);
        // Precondition for the whole sequence: Omer has asked Demo.
        assertEquals("pending 3->1", link("1", "3"));

        // Declining deletes the request outright rather than marking it, so link falls back to
        // "none" and the rl_connection_connect panel is hidden.
        omer.findViewById(R.id.bt_connection_connect_no).performClick();
        // Waiting on both the server and the view makes sure the reply arrived and the row was
        // rebuilt before the next button is pressed.
        idleUntil(() -> link("1", "3").equals("none") && omer.findViewById(R.id.rl_connection_connect).getVisibility() == View.GONE);

        // With no link left, the connect icon sends a new request, so the direction flips from
        // 3->1 to 1->3 and the row offers a cancel button.
        omer.findViewById(R.id.ib_connection_connect).performClick();
        idleUntil(() -> link("1", "3").equals("pending 1->3") && omer.findViewById(R.id.bt_connection_cancel).getVisibility() == View.VISIBLE);

        // Cancelling removes the outgoing request, so the row shows the connect icon again.
        omer.findViewById(R.id.bt_connection_cancel).performClick();
        idleUntil(() -> link("1", "3").equals("none") && omer.findViewById(R.id.ib_connection_connect).getVisibility() == View.VISIBLE);

        // Asking again leaves a pending 1->3 request for Omer to answer below.
        omer.findViewById(R.id.ib_connection_connect).performClick();
        idleUntil(() -> link("1", "3").equals("pending 1->3") && omer.findViewById(R.id.bt_connection_cancel).getVisibility() == View.VISIBLE);

        // Omer sees Demo's request first and says yes
        ActivityEventMain other = peopleTab("3");
        // peopleTab("3") logs Omer in and reloads, so the lists are now his; Demo's request puts
        // Demo at row 0.
        StickyListHeadersListView all = list(other, 0);
        assertEquals("Demo User", name(all, 0));
        row(all, 0).findViewById(R.id.bt_connection_connect_yes).performClick();
        // myConnections lives in the static FragmentTabsPeoples.sPeoplesReceived, which the reload
        // after accepting refills.
        idleUntil(() -> link("1", "3").equals("active") && !FragmentTabsPeoples.sPeoplesReceived.data.myConnections.isEmpty());
        assertEquals("Demo", FragmentTabsPeoples.sPeoplesReceived.data.myConnections.get(0).first_name);
    }

    @Test
    public void personScreenRemovesConnectsAndCancels() throws Exception {
        // Row 1 of Demo's all-people list is Dana, who starts connected. One button cycles through
        // three labels: "Remove connection" when active, "Connect with <first last>" when there is
        // no link, "Cancel request" when Demo's own request is pending.
        ActivityTabsPerson dana = openPerson(peopleTab("1"), 1);
        final Button connect = (Button) dana.findViewById(R.id.bt_connection_connect);
        assertEquals("Remove connection", connect.getText().toString());

        connect.performClick();
        idleUntil(() -> link("1", "2").equals("none") && "Connect with Dana Levi".equals(connect.getText().toString()));
        // Once the link is gone the contact block ll_connection_info is hidden.
        assertEquals(View.GONE, dana.findViewById(R.id.ll_connection_info).getVisibility());

        connect.performClick();
        idleUntil(() -> link("1", "2").equals("pending 1->2") && "Cancel request".equals(connect.getText().toString()));

        connect.performClick();
        idleUntil(() -> link("1", "2").equals("none") && connect.getText().toString().startsWith("Connect"));
    }

    @Test
    public void personScreenFromAPushConnectsAndOpensPhotosInTheEvent() throws Exception {
        logIn("1");
        // An intent with action "push" and a PushObject extra opens the person screen straight
        // away, so only logIn runs here and no People tab is loaded.
        ActivityTabsPerson omer = start(ActivityTabsPerson.class, new Intent(RuntimeEnvironment.getApplication(), ActivityTabsPerson.class)
                .setAction("push").putExtra("push", pushFor("3")));
        // The button exists only after the screen's profile load answers.
        idleUntil(() -> omer.findViewById(R.id.bt_connection_connect) != null);
        Button connect = (Button) omer.findViewById(R.id.bt_connection_connect);
        assertEquals("Connect with Omer Cohen", connect.getText().toString());
        connect.performClick(); // Omer asked Demo, so connecting answers the request
        // Because Omer had already asked, one click makes the link "active" and never passes
        // through "pending 1->3".
        idleUntil(() -> link("1", "3").equals("active") && "Remove connection".equals(connect.getText().toString()));

        ActivityTabsPerson dana = start(ActivityTabsPerson.class, new Intent(RuntimeEnvironment.getApplication(), ActivityTabsPerson.class)
                .setAction("push").putExtra("push", pushFor("2")));
        idleUntil(() -> dana.findViewById(R.id.bt_connection_connect) != null);
        // "android:switcher:<pager id>:1" is the tag FragmentPagerAdapter gives page 1; that page
        // holds the person's photos grid.
        GridView photos = (GridView) dana.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_provider + ":1")
                .getView().findViewById(R.id.gv_person_images);
        assertEquals(1, photos.getCount()); // Dana's stage photo in the party
        photos.performItemClick(null, 0, 0);
        Intent item = shadowOf(dana).getNextStartedActivity();
        // Tapping the photo opens the feed item, carrying as event_data the event named by the
        // push's event_key.
        assertEquals(ActivityFeedContent.class.getName(), item.getComponent().getClassName());
        assertEquals(PARTY, ((EventData) item.getSerializableExtra("event_data")).eventKey);
    }

    /**
     * Builds a push that names only the person (item_id) and the event (event_key); the other
     * fields keep their defaults.
     */
    private static PushObject pushFor(String userId) {
        PushObject push = new PushObject();
        push.item_id = userId;
        push.event_key = PARTY;
        return push;
    }

    @Test
    public void connectRequestsLeaveNoBodiesInTheLog() throws Exception {
        ActivityEventMain demo = peopleTab("1");
        row(list(demo, 0), 0).findViewById(R.id.bt_connection_connect_no).performClick();
        idleUntil(() -> link("1", "3").equals("none"));
        ActivityTabsPerson dana = openPerson(demo, 1);
        dana.findViewById(R.id.bt_connection_connect).performClick();
        idleUntil(() -> link("1", "2").equals("none"));
        // Gives callbacks that log after the reply time to run before the log is scanned.
        idleFor(300);
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse(log.msg, log.msg.contains("\"toUser\""));
    }

    @Test
    public void leavingThePersonScreenBeforeTheConnectAnswerIsQuiet() throws Exception {
        ActivityEventMain event = peopleTab("1");
        StickyListHeadersListView all = list(event, 0);
        // Clicks the row by hand instead of using openPerson, so that the screen is built through
        // an ActivityController and can be destroyed on demand.
        all.getWrappedList().performItemClick(row(all, 1), 1, 1);
        ActivityController<ActivityTabsPerson> dana = Robolectric.buildActivity(ActivityTabsPerson.class, shadowOf(event).getNextStartedActivity()).setup();
        idleUntil(() -> dana.get().findViewById(R.id.bt_connection_connect) != null);
        dana.get().findViewById(R.id.bt_connection_connect).performClick();
        // The screen is torn down while the remove request is still waiting for its answer.
        dana.pause().stop().destroy(); // the user goes back before the answer
        // The server still applies the removal even though the screen is gone.
        idleUntil(() -> link("1", "2").equals("none"));
        // Lets the late answer be delivered to the destroyed screen; an exception in its callback
        // would fail the test.
        idleFor(300);
    }
}
