package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivono.appyvent.R;

import org.junit.Test;

/** Job 25: attending / not attending an event, joining / leaving a group, from the feed's header. */
public class MemberStatusTest extends EventTests {

    /** The header's status as the user picks entry n (a finger opens the spinner, then picks); its text once answered. */
    private static String pick(ActivityEventMain activity, final String eventKey, int n, final String status) throws Exception {
        Spinner spinner = (Spinner) ((RecyclerView) activity.findViewById(R.id.my_recycler_view))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_feed_join);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        spinner.setSelection(n);
        idleUntil(() -> status.equals(member("1", eventKey).memberStatus));
        idleFor(200);
        assertEquals(n, spinner.getSelectedItemPosition());
        return ((TextView) spinner.getChildAt(0)).getText().toString();
    }

    @Test
    public void attendsAnEventOrNot() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        assertEquals("I am not attending", pick(activity, PARTY, 2, "notattending"));
        assertEquals("I am attending", pick(activity, PARTY, 1, "attending"));
    }

    @Test
    public void joinsAndLeavesAGroupAsTheServerAnswers() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "BOOK1");
        assertEquals("pending", member("1", "evt5-book1").memberStatus);
        assertEquals("Member", pick(activity, "evt5-book1", 1, "attending"));
        assertEquals("Not a member", pick(activity, "evt5-book1", 2, "notattending"));
    }
}
