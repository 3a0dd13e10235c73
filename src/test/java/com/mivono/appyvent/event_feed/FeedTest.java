/*
 * Drives the event feed screen under Robolectric against the stub server, then checks both what
 * the views show and what the server's shared state holds. The helpers build on each other: list
 * finds the feed's RecyclerView, row finds a laid-out row in it, and more opens that row's "more"
 * menu and clicks an entry. Row 0 is the feed's header, so items start at row 1, newest first.
 * Tests cover paging, a retry after a failed page, cheers, report and delete, which feed answers
 * when two exist, the grid, sharing and saving an image.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.EventFeedListAdapter;
import com.mivono.appyvent.json.JSONEventFeedNode;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the feed in list and grid, paging, cheers, delete and report, share, save image. */
public class FeedTest extends EventTests {

    private static RecyclerView list(ActivityEventMain activity) {
        return (RecyclerView) activity.findViewById(R.id.my_recycler_view);
    }

    private static View row(ActivityEventMain activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // scroll to a far row such as 2 or 20 before reading it.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row's "more" button, then entry n of the menu it opens (whose first entry's title is returned). */
    private static String more(ActivityEventMain activity, int position, int n) throws Exception {
        row(activity, position).findViewById(R.id.moreBtn).performClick();
        idleFor(50);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry is read before the click because it names the action offered for this
        // item: "Report" on another user's post, "Delete" on the user's own.
        String first = menu.getListView().getAdapter().getItem(0).toString();
        shadowOf(menu).clickOnItem(n);
        return first;
    }

    @Test
    public void pagesByLastItemIdWithoutRepeats() throws Exception {
        for (int i = 0; i < 25; i++) addItem(1000 + i, "2", "text", "Note " + i);
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        final EventFeedListAdapter adapter = (EventFeedListAdapter) list(activity).getAdapter();
        // 21 rows are the header plus a first page of 20 items, newest first: 1024 at row 1 down
        // to 1005 at row 20.
        assertEquals(21, adapter.getItemCount());
        assertEquals("1005", adapter.getItemFromPosition(20).get_imageId());

        list(activity).scrollToPosition(20);
        idleUntil(() -> adapter.getItemCount() == 28);
        // Waiting on after the count is reached lets any repeated page request land, so the checks
        // below would see its duplicates; 27 distinct ids for 27 items means none came twice.
        idleFor(300);
        Set<String> ids = new HashSet<>();
        for (JSONEventFeedNode node : adapter.data) ids.add(node.get_imageId());
        assertEquals(27, ids.size());
        // The next page continues below the last id shown, 1005, so row 21 is 1004 rather than a
        // repeat of the first page.
        assertEquals("1004", adapter.getItemFromPosition(21).get_imageId());
        assertEquals(28, adapter.getItemCount());
    }

    @Test
    public void pagesAgainAfterANetworkError() throws Exception {
        for (int i = 0; i < 25; i++) addItem(1000 + i, "2", "text", "Note " + i);
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        // With the server off, the page request made by scrolling fails and shows an error dialog,
        // and the refresh spinner must not be left running.
        offline();
        list(activity).scrollToPosition(20);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        StubServer.start();
        // Scrolling back to the top first makes the next scroll to row 20 a real movement, so the
        // scroll that asks for a page fires again.
        list(activity).scrollToPosition(0);
        idleFor(100);
        list(activity).scrollToPosition(20);
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 28);
    }

    @Test
    public void cheersAndUncheers() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        State.Item hello = StubServer.state().items.get(117);
        assertEquals("Who is coming early?", hello.comment);
        final TextView count = (TextView) row(activity, 1).findViewById(R.id.cheerTxt);
        assertEquals("1", count.getText().toString());

        row(activity, 1).findViewById(R.id.cheerBtn).performClick();
        // The row is looked up afresh on each poll rather than through the view read above, so a
        // row bound again after the update is still read.
        idleUntil(() -> "2".equals(((TextView) row(activity, 1).findViewById(R.id.cheerTxt)).getText().toString()));
        assertTrue(hello.likers.contains("1"));
        assertTrue(row(activity, 1).findViewById(R.id.cheerBtn).isSelected());

        row(activity, 1).findViewById(R.id.cheerBtn).performClick();
        idleUntil(() -> "1".equals(((TextView) row(activity, 1).findViewById(R.id.cheerTxt)).getText().toString()));
        assertFalse(hello.likers.contains("1"));
    }

    @Test
    public void reportsAnothersItemAndDeletesOwn() throws Exception {
        final ActivityEventMain activity = enter("2", "Dana", "PARTY1");
        assertEquals("Report", more(activity, 1, 0));
        idleUntil(() -> "Thank you, the post was reported.".equals(ShadowToast.getTextOfLatestToast()));
        State.Item hello = StubServer.state().items.get(117);
        // Reporting keeps the item active on the server but records user 2 as a reporter, and the
        // feed then drops the row.
        assertEquals("active", hello.status);
        assertTrue(hello.reporters.contains("2"));
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 2);

        // Once 117 is gone, row 1 is item 116, the user's own post, whose first entry is Delete;
        // the server marks it deleted and the feed keeps only its header.
        assertEquals("Delete", more(activity, 1, 0));
        idleUntil(() -> "The post was deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("deleted", StubServer.state().items.get(116).status);
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 1);
    }

    @Test
    public void onlyTheFeedOnScreenAnswersItsRows() throws Exception {
        logIn("1", "Demo");
        ActivityEventMain gala = Robolectric.buildActivity(ActivityEventMain.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityEventMain.class).putExtra("event_data", join("1", "GALA1"))).setup().pause().stop().get();
        // The GALA1 feed, paused and stopped but still alive, has 2 rows, its header and one item,
        // so a row 2 exists only in the PARTY1 feed started next.
        idleUntil(() -> list(gala).getAdapter().getItemCount() == 2);
        ActivityEventMain party = enter("1", "Demo", "PARTY1");
        list(party).scrollToPosition(2);
        idleFor(100);
        assertEquals("Report", more(party, 2, 3)); // row 2: the paused feed has one row only
        assertEquals("116", feed(party).getCellForRow(2).get_imageId());
    }

    @Test
    public void gridOpensTheTappedItemAndRowsShareAndSave() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_event_feed_grid));
        GridView grid = (GridView) activity.findViewById(R.id.gv_event_feed);
        assertEquals(View.VISIBLE, grid.getVisibility());
        idleFor(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFeedContent.class.getName(), detail.getComponent().getClassName());
        assertEquals("117", ((JSONEventFeedNode) detail.getSerializableExtra("feed_content")).get_imageId());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_event_feed_grid));
        assertEquals(View.GONE, grid.getVisibility());

        // Entry 1 of row 1's menu shares: a chooser wraps an intent whose text opens with the
        // item's comment.
        more(activity, 1, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Who is coming early?"));

        list(activity).scrollToPosition(2);
        idleFor(100);
        more(activity, 2, 2);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The permission is granted on the shadow and the result is delivered by hand; new int[1]
        // holds a single 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(activity).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        assertEquals("Image saved to the gallery", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
