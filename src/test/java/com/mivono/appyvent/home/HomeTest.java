/*
 * Robolectric tests of ActivityHomeMain: its tab bar, joining by code, phone verification before
 * entering, sub-label rebranding, QR scanning, invite links and header dragging. Each test calls
 * logIn and then home() from HomeTests, acts through views found by id, and reads the outcome from
 * the shadow's started activities and alert dialogs, often through started or assertEntered.
 * StubServer's state is read to check memberships, and one test stops its HTTP server to run
 * offline. The @After hook clears the scanner's picture property so that a QR set by one test
 * cannot reach a later one.
 */
package com.mivono.appyvent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.FragmentSharing;
import com.mivono.appyvent.createEvent.ActivityCreateEventTabs;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.event_feed.FragmentEventFeed;
import com.mivono.appyvent.event_feed.FragmentInbox;
import com.mivono.appyvent.event_feed.FragmentMore;
import com.mivono.appyvent.groups.FragmentTabsGroups;
import com.mivono.appyvent.my_events.FragmentMyEvents;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.mivono.appyvent.profile.ActivityTabsProfile;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.ActivityFragmentHolder;
import com.mivono.appyvent.utils.FragmentWebView;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.welcome.ActivityWelcomePhoneVerification;

import java.time.Duration;

import org.junit.After;
import ru.noties.scrollable.ScrollableLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends HomeTests {

    @After
    public void noPicture() {
        // The QR tests store a picture path in this property before starting ActivityScanCode, so
        // it is removed after every test.
        System.clearProperty("appyvent.scanner.file");
    }

    /**
     * setQuery with submit false only fills the field, so the send button's click alone triggers
     * the join.
     */
    private static void joinByCode(ActivityHomeMain home, String code) {
        ((SearchView) home.findViewById(R.id.swv_home_code)).setQuery(code, false);
        home.findViewById(R.id.bt_home_send).performClick();
    }

    private static boolean shown(ActivityHomeMain home, Class<? extends Fragment> cls) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(cls.getName());
        // A fragment counts only when it is found under its class-name tag, is added and is not
        // hidden, so a tab that is hidden rather than removed does not match.
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void homeDrawsTheLaunchSettingsAndShowsTheSavedOnesAtOnceNextTime() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        // The launch settings give ten tab items, and the sub-label test below expects four.
        assertEquals(10, tabs(home).getCount());
        // The header colour must equal the app colour that logIn saved.
        assertEquals(Color.parseColor("#906094"), ((ColorDrawable) home.findViewById(R.id.rl_home_header).getBackground()).getColor());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_home_code).getVisibility());
        assertTrue(shown(home, FragmentEventFeed.class));

        // This home is only created and is read without idling, so its ten tabs must come from
        // what the first home saved and not from a later answer.
        ActivityHomeMain again = Robolectric.buildActivity(ActivityHomeMain.class).create().get();
        assertEquals(10, tabs(again).getCount());
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        // Positions 0 to 5 map in order to these fragments; positions 6 to 9 open other screens
        // and are checked one by one below.
        Class<?>[] fragments = {FragmentEventFeed.class, FragmentMyEvents.class, FragmentTabsGroups.class, FragmentInbox.class,
                FragmentTabsPeoples.class, FragmentMore.class};
        for (int i = 0; i < fragments.length; i++) {
            tab(home, i);
            // The array is Class<?>[], so a cast is needed here; the simple name labels a failed
            // assert.
            assertTrue(fragments[i].getSimpleName(), shown(home, (Class<? extends Fragment>) fragments[i]));
        }
        // Tab 7 shows a FragmentWebView inside the home instead of starting an activity.
        tab(home, 7);
        assertTrue(shown(home, FragmentWebView.class));
        tab(home, 9);
        assertEquals(ActivityCreateEventTabs.class.getName(), started(home).getComponent().getClassName());
        // Tab 9 starts event creation, while tab 8 ends with PARTY1's event screen.
        tab(home, 8);
        assertEntered(home, "PARTY1");

        // the profile (from the "me" tab, More or People) closes the home when the language changed
        tab(home, 6);
        // The profile is started for a result, so RESULT_OK is fed back to that same intent, and
        // this makes the home finish.
        ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ActivityTabsProfile.class.getName(), profile.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(profile.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void joinByCodeOpensTheEvent_anEmptyCodeSendsNothing_anUnknownOneIsReported() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        // The latest dialog is kept so the test can prove the empty code opens none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        joinByCode(home, "");
        // After 500 ms of idling, the same dialog and no started activity show that nothing was
        // sent for an empty code.
        idleFor(500);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(home).getNextStartedActivity());

        joinByCode(home, "PARTY9");
        // A ProgressDialog is up while the join runs; waiting until it is replaced reaches the
        // alert for the unknown PARTY9.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("There is no event with this code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The lowercase entry still ends at PARTY1's event screen.
        joinByCode(home, "party1");
        assertEntered(home, "PARTY1");
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) // the join's answer stays out of a release build's log
            assertFalse(log.msg, log.msg.contains("Summer Party"));
    }

    @Test
    public void anEventThatNeedsAVerifiedPhoneIsEnteredOnceThePhoneIsVerified() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        // GALA1 needs a verified phone, so the join starts ActivityWelcomePhoneVerification for a
        // result instead of the event.
        joinByCode(home, "GALA1");
        idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ActivityWelcomePhoneVerification.class.getName(), verify.intent.getComponent().getClassName());
        assertTrue(((EventData.PhoneVerification) verify.intent.getSerializableExtra("phone_verification")).mustVerify);
        // The verification start is also queued among plain started activities; draining it lets
        // assertEntered's started() see only the event screen.
        shadowOf(home).getNextStartedActivity();

        shadowOf(home).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEntered(home, "GALA1");
    }

    @Test
    public void theVerifiedPhoneEntersTheEventEvenIfTheHomeWasRecreatedMeanwhile() throws Exception {
        logIn();
        // The home is built through a controller rather than home() so that it can be recreated
        // later.
        ActivityController<ActivityHomeMain> controller = Robolectric.buildActivity(ActivityHomeMain.class).setup();
        ActivityHomeMain home = controller.get();
        idleUntil(() -> tabs(home) != null);
        joinByCode(home, "GALA1");
        idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();

        ActivityHomeMain again = controller.recreate().get(); // e.g. turned while the phone was verified
        // The result goes to the new instance, and entering GALA1 there shows the pending event
        // code outlived the recreation.
        shadowOf(again).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEntered(again, "GALA1");
    }

    @Test
    public void aSubLabelEventRebrandsTheHomeAndTheExitButtonBringsItBack() throws Exception {
        logIn();
        final ActivityHomeMain home = home();
        joinByCode(home, "ACME1");
        // The sub-label's settings give four tabs, so waiting for that count marks the rebrand as
        // applied.
        idleUntil(() -> tabs(home).getCount() == 4);
        assertEquals(ActivityWelcomePhoneVerification.class.getName(), started(home).getComponent().getClassName()); // its launch asks for the phone
        // After the phone request, the next start is the label-loading screen, and its intent is
        // kept to run that screen below.
        Intent loading = started(home);
        assertEquals(ActivitySwitchLabelLoading.class.getName(), loading.getComponent().getClassName());
        // The stored sub-label key and the header colour both switch to the joined label's.
        assertEquals("acme-android", NDUser.getInstance(home).getSubLabelKey());
        assertEquals(Color.parseColor("#0d47a1"), ((ColorDrawable) home.findViewById(R.id.rl_home_header).getBackground()).getColor());
        assertTrue(home.findViewById(R.id.ib_home_exit_sub_label).isShown());

        // The loading screen shows the label's name and finishes by itself within four seconds of
        // the main looper's clock.
        ActivitySwitchLabelLoading screen = start(ActivitySwitchLabelLoading.class, loading);
        assertEquals("Acme Corp", ((TextView) screen.findViewById(R.id.tv_label_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(screen.isFinishing());

        // Exit asks for confirmation; its positive button restores the base label, which means ten
        // tabs, an empty key and the exit button gone.
        home.findViewById(R.id.ib_home_exit_sub_label).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> tabs(home).getCount() == 10);
        assertEquals("", NDUser.getInstance(home).getSubLabelKey());
        assertEquals(View.GONE, home.findViewById(R.id.ib_home_exit_sub_label).getVisibility());
    }

    @Test
    public void aQrScanFromTheHomeJoinsItsEventOnce_evenWithTheMoreTabShown() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        // Tab 5 is More, so the scan starts while More's screen is showing.
        tab(home, 5);
        home.findViewById(R.id.bt_home_scan).performClick();
        // The scan is started for a result, and the same start's plain record is drained.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();
        // The camera permission is granted before the scanner starts, because the scanner runs
        // only after it has the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("appyvent.scanner.file", qr(sharingQr("BOOK1"))); // the code Book Club's share screen shows
        ActivityScanCode scanner = start(ActivityScanCode.class, scan.intent);
        // The scanner finishes once it reads a code and returns that code as event_id.
        idleUntil(scanner::isFinishing);
        assertEquals("BOOK1", shadowOf(scanner).getResultIntent().getStringExtra("event_id"));

        // The scanner's own result code and intent are handed back to the home as its result.
        shadowOf(home).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEntered(home, "BOOK1");
        // The join must also add user 1's membership of evt5-book1 to the server state.
        assertTrue(StubServer.state().memberships.stream().anyMatch(m -> m.userId.equals("1") && m.eventKey.equals("evt5-book1")));
        // No further start within 1500 ms shows that the scan was handled once, even with the More
        // tab shown.
        idleFor(1500);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The QR code the event's share screen (from its More tab) shows, as a member of the event sees it. */
    private static Bitmap sharingQr(String code) throws Exception {
        // Only eventAccessCode is set, and the scan test expects a scan of the drawn QR to give
        // back exactly this code.
        EventData event = new EventData();
        event.eventAccessCode = code;
        // The write-storage permission is granted before the sharing screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ActivityFragmentHolder hosts the fragment named in the "fragment" extra and receives the
        // event as event_data.
        ActivityFragmentHolder sharing = start(ActivityFragmentHolder.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityFragmentHolder.class).putExtra("event_data", event).putExtra("fragment", FragmentSharing.class.getName()));
        // The QR is read from btnQR's drawable, which must be a BitmapDrawable for the cast.
        return ((BitmapDrawable) ((ImageButton) sharing.findViewById(R.id.btnQR)).getDrawable()).getBitmap();
    }

    @Test
    public void aQrInCapitalsGivesItsEventCode() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both an uppercase host form and an uppercase path form must give BOOK1, and the URL is
        // the assert message so that a failure names its form.
        for (String code : new String[]{"HTTPS://BOOK1.BETA.EXAMPLE", "HTTP://ALPHA.EXAMPLE/E/BOOK1"}) {
            System.setProperty("appyvent.scanner.file", qr(code));
            ActivityScanCode scanner = start(ActivityScanCode.class,
                    new Intent(RuntimeEnvironment.getApplication(), ActivityScanCode.class).putExtra("qr_only_event", true));
            idleUntil(scanner::isFinishing);
            assertEquals(code, "BOOK1", shadowOf(scanner).getResultIntent().getStringExtra("event_id"));
        }
    }

    @Test
    public void aQrThatIsNoEventCodeIsReportedAndTheScannerStaysOpen() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Plain text with no event code in it.
        System.setProperty("appyvent.scanner.file", qr("Table 12, near the stage"));
        ActivityScanCode scanner = start(ActivityScanCode.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityScanCode.class).putExtra("qr_only_event", true));
        // An error alert appears and the scanner keeps running instead of finishing with a result.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(scanner.getString(R.string.general_scan_code_err),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void anInviteLinkOpensThePopupAndItsJoinEntersTheEvent() throws Exception {
        logIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("appyvent://invite?eventName=Summer%20Party&eventCode=PARTY1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The intent is aimed at whichever activity the package manager resolves for the link, as
        // the system would deliver it.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        ActivityHomeMain home = home(link.setClassName(taker.activityInfo.packageName, taker.activityInfo.name));
        // The home starts the invite popup for a result.
        ShadowActivity.IntentForResult invite = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(invite);
        ActivityBranchIO popup = start(ActivityBranchIO.class, invite.intent);
        // The popup's message is the link's eventName with %20 read as a space.
        assertEquals("Summer Party", ((TextView) popup.findViewById(R.id.txt_msg)).getText().toString());
        ((ViewGroup) popup.findViewById(R.id.ll_dashboard_invited_popup_event)).getChildAt(1).performClick();
        // The join, the second child of the popup's event row, finishes the popup.
        assertTrue(popup.isFinishing());

        // The plain record of the popup's start is drained, and the popup's result is then passed
        // to the home, which enters PARTY1.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(invite.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEntered(home, "PARTY1");
    }

    @Test
    public void aDragDownOnGroupsThatNeverArrivedMovesTheHeader() throws Exception {
        logIn();
        ActivityHomeMain home = home();
        ((com.sun.net.httpserver.HttpServer) System.getProperties().remove("appyvent.stubserver")).stop(0); // offline
        // Without a server, opening Groups ends in an error alert once the ProgressDialog is gone.
        tab(home, 2);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ScrollableLayout layout = home.findViewById(R.id.scrollable_layout);
        // The layout is scrolled 10 px, and then a drag from y=100 to y=300 (200 px downward) must
        // be intercepted, so the header moves even though no groups arrived.
        layout.scrollTo(0, 10);
        layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
        assertTrue(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 300, 0)));
    }
}
