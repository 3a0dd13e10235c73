/*
 * Sets the user's attendance or group membership through the spinner in the feed's header row, row
 * 0. pick makes the choice as a touch would, then waits until the server's member status, the
 * spinner's text and its background all match the answer. Tests cover attending and not attending
 * with a reload after posting, a pick that fails offline, and joining and leaving a group, whose
 * labels differ from an event's.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivono.appyvent.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Job 25: attending / not attending an event, joining / leaving a group, from the feed's header. */
public class MemberStatusTest extends EventTests {

    /** The user picks the header's entry n (a finger opens the spinner, then picks); the server keeps status, the header shows text. */
    private static void pick(ActivityEventMain activity, final String eventKey, int n, final String status, final String text) throws Exception {
        Spinner spinner = (Spinner) ((RecyclerView) activity.findViewById(R.id.my_recycler_view))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_feed_join);
        // A down and then a cancel touch come before setSelection, so the change follows a touch
        // as a user's choice does.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        spinner.setSelection(n);
        // Attending gives the green oval, any other status the red one.
        final int shape = status.equals("attending") ? R.drawable.shape_oval_green_trans : R.drawable.shape_oval_red_trans;
        idleUntil(() -> status.equals(member("1", eventKey).memberStatus) && text.equals(((TextView) spinner.getChildAt(0)).getText().toString())
                && shadowOf(spinner.getBackground()).getCreatedFromResId() == shape); // the answer colours the header
        assertEquals(n, spinner.getSelectedItemPosition());
    }

    @Test
    public void attendsAnEventOrNot() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        pick(activity, PARTY, 2, "notattending", "I am not attending");

        // the user posts a text: the feed reloads from the start, and its header keeps the answer
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        activity.findViewById(R.id.fab_feed_item_post).performClick();
        // The loop above empties the started-activity queue, so this reads the post screen's
        // intent.
        Intent postIntent = shadowOf(activity).getNextStartedActivity();
        ActivityPostText post = start(ActivityPostText.class, postIntent);
        ((EditText) post.findViewById(R.id.et_post_text_post)).setText("See you next time");
        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        shadowOf(activity).receiveResult(postIntent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Four rows: the header, the new post and the two items shown before.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        idleFor(100);
        Spinner spinner = (Spinner) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_feed_join);
        assertEquals("I am not attending", ((TextView) spinner.getSelectedView()).getText().toString());

        pick(activity, PARTY, 1, "attending", "I am attending");
    }

    @Test
    public void aFailedPickShowsPendingUncoloured() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        pick(activity, PARTY, 1, "attending", "I am attending");
        offline();
        Spinner spinner = (Spinner) ((RecyclerView) activity.findViewById(R.id.my_recycler_view))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_feed_join);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // With the server off, the pick of entry 2 cannot be saved, and the spinner falls back to
        // entry 0 with neither answer's colour.
        spinner.setSelection(2);
        idleUntil(() -> spinner.getSelectedItemPosition() == 0);
        int shape = shadowOf(spinner.getBackground()).getCreatedFromResId();
        assertTrue(shape != R.drawable.shape_oval_green_trans && shape != R.drawable.shape_oval_red_trans);
    }

    @Test
    public void joinsAndLeavesAGroupAsTheServerAnswers() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "BOOK1");
        // Before any pick, the user's membership of the book club group is pending.
        assertEquals("pending", member("1", "evt5-book1").memberStatus);
        // For a group, entry 1 maps to "attending" shown as "Member" and entry 2 to "notattending"
        // shown as "Not a member".
        pick(activity, "evt5-book1", 1, "attending", "Member");
        pick(activity, "evt5-book1", 2, "notattending", "Not a member");
    }
}
