/*
 * Opens the event's More tab and taps its rows: 0 the profile, 1 sharing, 2 a custom page, 3
 * another event and 4 scanning a code. next empties the started-activity queue, runs an action and
 * polls until a new activity starts; open sends a row tap through it. Sharing is followed into its
 * fragment screen for SMS, WhatsApp and Facebook, and scan results are handed back with an unknown
 * and a known event code.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.FragmentSharing;
import com.mivono.appyvent.home.ActivityScanCode;
import com.mivono.appyvent.profile.ActivityTabsProfile;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.ActivityFragmentHolder;
import com.mivono.appyvent.utils.ActivityWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 24: the More tab: custom pages, the profile, sharing the event, joining another event by code or QR. */
public class MoreTest extends EventTests {

    private static ListView more(ActivityEventMain activity) throws Exception {
        activity.findViewById(R.id.bt_event_tab_more).performClick();
        idleFor(100);
        return (ListView) activity.findViewById(R.id.lv_event_more);
    }

    /** What the app starts next (what it started before is let go first). */
    private static Intent next(Activity activity, Runnable action) throws Exception {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        action.run();
        final Intent[] next = new Intent[1];
        // A one-slot array holds the intent because the lambda cannot assign a local; the
        // assignment inside the condition keeps the first non-null intent.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent open(ActivityEventMain activity, ListView list, int row) throws Exception {
        return next(activity, () -> list.performItemClick(list.getChildAt(row), row, row));
    }

    @Test
    public void opensPagesProfileAndSharing() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        ListView list = more(activity);
        assertEquals("Schedule", ((TextView) list.getChildAt(2).findViewById(R.id.tv_row_home_title)).getText().toString());

        Intent page = open(activity, list, 2);
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(StubServer.BASE + "/pages/schedule.html", page.getStringExtra("web_url"));

        Intent profile = open(activity, list, 0);
        assertEquals(ActivityTabsProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(PARTY, profile.getStringExtra("event_id"));

        Intent share = open(activity, list, 1);
        assertEquals(FragmentSharing.class.getName(), share.getStringExtra("fragment"));
        // The share intent names FragmentSharing, so starting ActivityFragmentHolder with it shows
        // the sharing screen with the event code.
        ActivityFragmentHolder holder = start(ActivityFragmentHolder.class, share);
        assertEquals("PARTY1", ((TextView) holder.findViewById(R.id.lblEventCode)).getText().toString());
        holder.findViewById(R.id.btnSMS).performClick();
        Intent sms = shadowOf(holder).getNextStartedActivity();
        // The SMS intent has a bare "sms:" URI and puts the code in sms_body; WhatsApp gets it in
        // EXTRA_TEXT, and Facebook's dialog gets the event title.
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("PARTY1"));
        holder.findViewById(R.id.btnWhatsapp).performClick();
        assertTrue(shadowOf(holder).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("PARTY1"));
        holder.findViewById(R.id.btnFacebook).performClick();
        assertEquals("Summer Party", ShareDialog.sLastShared.getContentTitle());
    }

    @Test
    public void joinsAnotherEventByCodeOrQr() throws Exception {
        ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        ListView list = more(activity);
        Intent next = open(activity, list, 3);
        assertEquals(ActivityEventMain.class.getName(), next.getComponent().getClassName());
        assertEquals("Book Club", ((EventData) next.getSerializableExtra("event_data")).eventName);
        // Opening the other event from row 3 leaves the user a pending member of it.
        assertEquals("pending", member("1", "evt5-book1").memberStatus);

        Intent scan = open(activity, list, 4);
        assertEquals(ActivityScanCode.class.getName(), scan.getComponent().getClassName());
        // The scan screen's result is handed back by hand, with NOPE1 as a code no event has.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("event_id", "NOPE1"));
        // the progress dialog shows first; the refusal replaces it
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "There is no event with this code."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        Intent again = open(activity, list, 4);
        // The second scan result is delivered inside next, so the wait catches the event screen it
        // starts for GALA1.
        Intent gala = next(activity, () -> shadowOf(activity).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("event_id", "GALA1")));
        assertEquals("Winter Gala", ((EventData) gala.getSerializableExtra("event_data")).eventName);
    }
}
