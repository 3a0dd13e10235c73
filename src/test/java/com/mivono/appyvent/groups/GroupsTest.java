/*
 * Robolectric tests for the home's Groups tab, run as the demo user that HomeTests.logIn seeds.
 * groupsTab opens tab 2 and waits until the pager has its adapter. grid then takes a page's
 * fragment from AdapterTabsPagerGroups, waits for that fragment's view and returns its GridView,
 * and name reads the EventNode behind a cell. The tests check the counts on pages 0 and 1, that a
 * tap enters the event and records a membership in StubServer's state, that a search filter can be
 * cleared after the page's view is rebuilt, and that leaving the home early throws nothing.
 */
package com.mivono.appyvent.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.SearchView;

import com.mivono.appyvent.Objects.network.receive.GroupsReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.home.HomeTests;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;

import org.junit.Test;

public class GroupsTest extends HomeTests {

    /**
     * getItem hands back a fragment whose view may not exist yet, so the wait for a non-null
     * getView() must come before findViewById.
     */
    private static GridView grid(ViewPager pager, int page) throws Exception {
        Fragment fragment = ((AdapterTabsPagerGroups) pager.getAdapter()).getItem(page);
        idleUntil(() -> fragment.getView() != null);
        return (GridView) fragment.getView().findViewById(R.id.list);
    }

    private static String name(GridView grid, int position) {
        // The cast assumes every item of the grid's adapter is a GroupsReceived.EventNode; any
        // other item type fails with ClassCastException.
        return ((GroupsReceived.EventNode) grid.getAdapter().getItem(position)).name;
    }

    /** The home's Groups tab, once its pages are made. */
    private static Fragment groupsTab(ActivityHomeMain home) throws Exception {
        tab(home, 2);
        // The fragment is looked up under its class name as the tag, so this only works if the
        // home adds it under that tag.
        Fragment groups = home.getSupportFragmentManager().findFragmentByTag(FragmentTabsGroups.class.getName());
        // The wait is on the pager's adapter rather than the fragment, because grid() casts
        // getAdapter() and would fail on null.
        idleUntil(() -> ((ViewPager) groups.getView().findViewById(R.id.pager_provider)).getAdapter() != null);
        return groups;
    }

    @Test
    public void myGroupsAndAllGroupsAreShownAndATapJoins() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        Fragment groups = groupsTab(home);
        ViewPager pager = (ViewPager) groups.getView().findViewById(R.id.pager_provider);
        GridView mine = grid(pager, 0);
        // Page 0 holds one group and page 1 holds two, with Book Club at position 1.
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("Runners Club", name(mine, 0));
        GridView all = grid(pager, 1);
        assertEquals(2, all.getAdapter().getCount());
        assertEquals("Book Club", name(all, 1));

        // performItemClick with a null view still reaches the grid's item click listener, and only
        // the position and id are passed.
        all.performItemClick(null, 1, all.getItemIdAtPosition(1));
        assertEntered(home, "BOOK1");
        // The loop ORs over every membership, so the order of memberships does not matter and one
        // match is enough.
        boolean member = false;
        for (State.Membership m : StubServer.state().memberships)
            member |= m.userId.equals("1") && m.eventKey.equals("evt5-book1");
        assertTrue(member);
    }

    @Test
    public void clearingTheSearchAfterTheGridIsMadeAnewShowsAllGroups() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        Fragment groups = groupsTab(home);
        ViewPager pager = (ViewPager) groups.getView().findViewById(R.id.pager_provider);
        assertEquals(2, grid(pager, 1).getAdapter().getCount());
        // This same fragment is kept so that it can be detached and attached below and searched
        // again.
        Fragment page = ((AdapterTabsPagerGroups) pager.getAdapter()).getItem(1);
        ((SearchView) page.getView().findViewById(R.id.search)).setQuery("book", false);
        // With the query "book", page 1 narrows to one group.
        assertEquals(1, grid(pager, 1).getAdapter().getCount());

        FragmentManager pages = groups.getChildFragmentManager(); // the page's view is made anew
        // Detach and then attach, each committed with commitNow, destroy and rebuild the page's
        // view at once, so the SearchView and GridView found after this are the new ones.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        ((SearchView) page.getView().findViewById(R.id.search)).setQuery("", false);
        // The count returning to 2 shows that the empty query reaches the rebuilt grid's adapter.
        assertEquals(2, grid(pager, 1).getAdapter().getCount());
    }

    @Test
    public void leavingBeforeTheGroupsArriveIsQuiet() throws Exception {
        // Position 2 is the Groups tab, as in groupsTab; the test passes as long as no exception
        // comes out after the home is destroyed.
        leaveBeforeTheAnswer(2);
    }
}
