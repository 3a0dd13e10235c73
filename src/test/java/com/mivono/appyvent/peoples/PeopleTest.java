/*
 * Checks the People tab's two lists, its search box, its check-in button and a person with a blank
 * first name, each starting from a fresh peopleTab("1"). Tab 0 lists the other people in PARTY1
 * with incoming requests first under their own header; tab 1 lists only the user's connections.
 * The search box filters the all-people adapter as the query changes. The check-in test reads the
 * server's membership through member to confirm that each toggle reached StubServer.
 */
package com.mivono.appyvent.peoples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PeopleTest extends PeopleHost {

    @Test
    public void allPeopleWithRequestsFirstMyConnectionsAndSearch() throws Exception {
        ActivityEventMain event = peopleTab("1");
        StickyListHeadersListView all = list(event, 0), mine = list(event, 1);
        // Demo does not list himself: only Omer and Dana, and Omer comes first because of his
        // request.
        assertEquals(2, all.getAdapter().getCount());
        assertEquals("Omer Cohen", name(all, 0));
        assertEquals("Incoming Requests", ((TextView) all.getAdapter().getHeaderView(0, null, all).findViewById(R.id.tv_header)).getText());
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.rl_connection_connect).getVisibility());
        assertEquals("Dana Levi", name(all, 1));
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("Dana Levi", name(mine, 0));

        // The search box sits in the page layout, two parents above the list.
        SearchView search = (SearchView) ((View) all.getParent().getParent()).findViewById(R.id.search);
        // Filtering takes effect without a submit and without idling, so the counts can be
        // asserted straight away.
        search.setQuery("zzz", false);
        assertEquals(0, all.getAdapter().getCount());
        // The match comes from the headline, not from a name.
        search.setQuery("planner", false); // Dana's headline
        assertEquals(1, all.getAdapter().getCount());
        assertEquals("Dana Levi", name(all, 0));
        // An empty query restores the full list of 2.
        search.setQuery("", false);
        assertEquals(2, all.getAdapter().getCount());
    }

    @Test
    public void checkInToggles() throws Exception {
        ActivityEventMain event = peopleTab("1");
        final Button checkIn = (Button) event.findViewById(R.id.bt_connection_checkin);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        assertEquals("Check in", checkIn.getText().toString());
        assertFalse(member("1").checkedIn);

        checkIn.performClick();
        // endsWith allows other text before "Checked in" on the button. The server flag must
        // follow each toggle, both on and off.
        idleUntil(() -> checkIn.getText().toString().endsWith("Checked in"));
        assertTrue(member("1").checkedIn);

        checkIn.performClick();
        idleUntil(() -> checkIn.getText().toString().equals("Check in"));
        assertFalse(member("1").checkedIn);
    }

    @Test
    public void aPersonWithABlankFirstNameIsListed() throws Exception {
        // The user record on StubServer is changed before the tab loads, so the join reply carries
        // the blank name.
        StubServer.state().users.get("2").firstName = " ";
        StickyListHeadersListView all = list(peopleTab("1"), 0);
        assertEquals(2, all.getAdapter().getCount());
        // name joins first and last name with a space, so " " + " " + "Levi" gives two leading
        // spaces; the person is kept rather than dropped.
        assertEquals("  Levi", name(all, 1));
        // The header for that row comes out empty rather than a blank.
        assertEquals("", ((TextView) all.getAdapter().getHeaderView(1, null, all).findViewById(R.id.tv_header)).getText().toString());
    }

    @Test
    public void thePeopleLoadLeavesNoBodiesInTheLog() throws Exception {
        // Loading the tab fetches every profile, Dana's headline included; no log message may
        // contain it.
        peopleTab("1");
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse(log.msg, log.msg.contains("Event planner")); // Dana's headline
    }
}
