/*
 * Opens a feed item from the event screen and checks the content screen that shows it. The item's
 * comments load from the stub server under an empty header row, and the likes line and text come
 * from the same item. Real touches on the list decide what opens. A blank comment is turned down,
 * while a new comment is stored by the stub and shown first. A cheer records the liker, and
 * leaving reports back the feed row that was opened.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.R;
import com.mivono.appyvent.json.JSONCommentsNode;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;

import java.time.Duration;

import org.junit.Test;

/** Job 21: an item opened from the feed, its likes and comments, an empty comment, a new comment, a cheer. */
public class FeedContentTest extends EventTests {

    @Test
    public void showsLikesAndCommentsAndPostsAComment() throws Exception {
        ActivityEventMain event = enter("1", "Demo", "PARTY1");
        ((RecyclerView) event.findViewById(R.id.my_recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the feed row at adapter position 1 launches the content screen; the test starts
        // that intent itself.
        Intent opened = shadowOf(event).getNextStartedActivity();
        final ActivityFeedContent activity = start(ActivityFeedContent.class, opened);
        final ListView comments = (ListView) activity.findViewById(R.id.listview);
        // Row 0 is an empty header over the picture, so the wait needs more than one row before
        // the comments count as loaded.
        idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 1);
        // Row 1 holds the first comment, titled "Me!".
        assertEquals("Me!", ((JSONCommentsNode) comments.getItemAtPosition(1)).get_title());
        assertEquals("Dana Levi", ((TextView) activity.findViewById(R.id.like_obj_text)).getText().toString());
        assertEquals("Who is coming early?", ((TextView) activity.findViewById(R.id.tv_boring_feed_text)).getText().toString());

        // a tap on the picture (the list's empty row over it) opens nothing, and keys can't pick that row;
        // a tap on a comment opens its author
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        tap(comments, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(comments.getAdapter().isEnabled(0));
        tap(comments, 1);
        // The comment row opens a profile whose "connection" extra carries the author's user id,
        // 3.
        assertEquals("3", ((UserProfile) shadowOf(activity).getNextStartedActivity().getSerializableExtra("connection")).userId);

        // Item 117 is held by reference, so the asserts below read the stub server's live counters
        // on it.
        State.Item hello = StubServer.state().items.get(117);
        // Posting with an empty box leaves the comment count at 1 and the post button visible.
        activity.findViewById(R.id.postBtn).performClick();
        idleFor(300);
        assertEquals(1, hello.comments);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.postBtn).getVisibility());
        ((EditText) activity.findViewById(R.id.commentTV)).setText("  "); // the server turns down a blank comment
        activity.findViewById(R.id.postBtn).performClick();
        // Waiting for the button to come back lets the turned-down post finish before the next
        // one.
        idleUntil(() -> activity.findViewById(R.id.postBtn).getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.commentTV)).setText("Count me in");
        activity.findViewById(R.id.postBtn).performClick();
        // The count reaching 2 marks the post as done: the stub stores it last in its comment
        // list, and the screen puts it at row 1, ahead of the older comment.
        idleUntil(() -> "2".equals(((TextView) activity.findViewById(R.id.commentTxt)).getText().toString()));
        assertEquals("Count me in", StubServer.state().comments.get(StubServer.state().comments.size() - 1).rawData);
        assertEquals("Count me in", ((JSONCommentsNode) comments.getItemAtPosition(1)).get_title());

        // A cheer adds user 1 to the item's likers and raises the cheer count to 2.
        activity.findViewById(R.id.cheerBtn).performClick();
        idleUntil(() -> "2".equals(((TextView) activity.findViewById(R.id.cheerTxt)).getText().toString()));
        assertTrue(hello.likers.contains("1"));
        // Leaving hands back RESULT_OK with "cell_position" 1, the feed row that was opened.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("cell_position", -1));
    }

    /** A finger's tap on the middle of the list's row (a touch, as the screen has it, not a call of the click). */
    private static void tap(ListView list, int row) throws Exception {
        // Children are indexed from the first visible row, so the row number is shifted by
        // getFirstVisiblePosition.
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        // The point is the row's centre in list coordinates: half its width, and its top plus half
        // its height.
        float x = view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, make a short tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list clicks once the press has shown
    }
}
