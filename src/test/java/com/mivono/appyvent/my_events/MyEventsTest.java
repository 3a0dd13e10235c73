/*
 * Robolectric tests of the my-events list, both as the home's tab at position 1 and hosted alone
 * in ActivityFragmentHolder. list() waits for the fragment's view and then for its
 * StickyListHeadersListView to hold the expected count, and returns the wrapped ListView that
 * tap() and the assertions use. The tests check search filtering, entering an event from either
 * host, that a reused row clears an empty address, the home's result for request code 1, and that
 * leaving the home early throws nothing.
 */
package com.mivono.appyvent.my_events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.home.HomeTests;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.ActivityFragmentHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyEventsTest extends HomeTests {

    /** The fragment's list, once the user's events have come. */
    private static ListView list(Fragment fragment, int count) throws Exception {
        idleUntil(() -> fragment.getView() != null);
        StickyListHeadersListView list = (StickyListHeadersListView) fragment.getView().findViewById(R.id.list);
        // The wait is for the exact count and not just an adapter, because the rows appear only
        // after the events arrive; the tests pass 2.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Clicks and child views belong to the wrapped ListView, not to the sticky-header wrapper.
        return list.getWrappedList();
    }

    /** The home's "my events" tab. */
    private static Fragment myEventsTab(ActivityHomeMain home) {
        tab(home, 1);
        return home.getSupportFragmentManager().findFragmentByTag(FragmentMyEvents.class.getName());
    }

    private static void tap(ListView list, int position) {
        // performItemClick with a null view passes only the position and id to the list's
        // listener.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void myEventsAreSearchedAndATapJoins() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        Fragment fragment = myEventsTab(home);
        ListView list = list(fragment, 2);
        SearchView search = (SearchView) fragment.getView().findViewById(R.id.search);
        // "xyz" matches no event, while "summer" leaves one row, which enters PARTY1.
        search.setQuery("xyz", false);
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("summer", false);
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0);
        assertEntered(home, "PARTY1");
    }

    @Test
    public void aTapInMyEventsOpenedFromMoreStillJoins() throws Exception {
        logIn();
        // Only themeColor is set on the event data handed to the holder.
        EventData data = new EventData();
        data.themeColor = "#906094";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFragmentHolder.class)
                .putExtra("event_data", data)
                .putExtra("fragment", FragmentMyEvents.class.getName())
                .putExtra("fragment_title", "My events");
        ActivityFragmentHolder holder = start(ActivityFragmentHolder.class, intent);
        // The holder's first fragment is the hosted FragmentMyEvents.
        ListView list = list(holder.getSupportFragmentManager().getFragments().get(0), 2);
        // Row 1 is GALA1; from the holder, the tap starts an intent whose PushObject carries the
        // code and finishes the holder instead of entering the event.
        tap(list, 1);
        Intent next = started(holder);
        assertEquals("GALA1", ((PushObject) next.getSerializableExtra("push")).event_code);
        assertTrue(holder.isFinishing());

        // Given that intent, the home goes to phone verification, because GALA1 needs a verified
        // phone.
        ActivityHomeMain home = home(next);
        shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.mivono.appyvent.welcome.ActivityWelcomePhoneVerification", started(home).getComponent().getClassName());
    }

    @Test
    public void aRowReusedForAnEventWithoutAddressShowsNoAddress() throws Exception {
        // The seed is changed before the list loads, so GALA1 arrives with an empty address.
        StubServer.state().events.get("evt3-gala1").address = "";
        logIn();
        ActivityHomeMain home = home();
        Fragment fragment = myEventsTab(home);
        ListView list = list(fragment, 2);
        SearchView search = (SearchView) fragment.getView().findViewById(R.id.search);
        // Filtering to Summer and then to Winter reuses row 0's view for the second event, so its
        // location must be cleared instead of keeping the first event's address; each 100 ms idle
        // lets the filtered rows lay out.
        search.setQuery("summer", false);
        idleFor(100);
        search.setQuery("winter", false);
        idleFor(100);
        assertEquals("Winter Gala", ((TextView) list.getChildAt(0).findViewById(R.id.tv_my_event_title)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tv_my_event_location)).getText().toString());
    }

    @Test
    public void theHomesMyEventsResultJoinsWhileMyEventsIsShown() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        list(myEventsTab(home), 2);
        // The home starts the holder for request code 1, and an OK result with event_id PARTY1
        // must enter that event while my events is the shown tab.
        Intent asked = new Intent(home, ActivityFragmentHolder.class);
        home.startActivityForResult(asked, 1); // the home's MY_EVENTS request code
        // The plain start record is drained so that assertEntered's started() sees only the event
        // screen.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("event_id", "PARTY1"));
        assertEntered(home, "PARTY1");
    }

    @Test
    public void leavingBeforeMyEventsArriveIsQuiet() throws Exception {
        // Position 1 is the my-events tab, and the test passes as long as nothing throws after the
        // home is destroyed.
        leaveBeforeTheAnswer(1);
    }
}
