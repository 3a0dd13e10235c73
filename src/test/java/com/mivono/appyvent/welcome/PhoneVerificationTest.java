/*
 * Tests phone verification by SMS code. The phone screen is started with the same
 * phone_verification extra the home passes for an event that requires it; it fires
 * ActivityWelcomeCodeVerification, and that screen's result is fed back to it. The code to type is
 * read from the server's pendingCode for the user, and demo() rereads that record under the
 * StubServer.class lock each time because the server changes it. Refusals are checked both locally
 * (field error, toast) and by the server (alert). The last test reaches the phone screen through
 * the home's launch for a sub-label and logs out from its back press.
 */
package com.mivono.appyvent.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.HomeTests;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.NDUser;

import me.philio.pinentry.PinEntryView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: phone verification by an SMS code, started as the home starts it when an event asks for it. */
public class PhoneVerificationTest extends WelcomeHost {

    @Test
    public void phoneIsVerifiedByTheSmsCode() throws Exception {
        ActivityWelcomePhoneVerification phone = start(ActivityWelcomePhoneVerification.class, verification("1"));
        phone.findViewById(R.id.bt_phone_verify_country).performClick();
        // Picking the fourth country fills the prefix with "32", which is then overwritten with
        // "972" for the submit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("32", edit(phone, R.id.et_phone_verify_prefix).getText().toString());
        edit(phone, R.id.et_phone_verify_prefix).setText("972");
        edit(phone, R.id.et_phone_verify_phone).setText("541234567");
        phone.findViewById(R.id.bt_welcome_submit).performClick();
        idleUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);

        Intent codeIntent = shadowOf(phone).getNextStartedActivity();
        // The event key set in verification() is passed on to the code screen as its "event_id"
        // extra.
        assertEquals("evt1-home", codeIntent.getStringExtra("event_id"));
        ActivityWelcomeCodeVerification code = start(ActivityWelcomeCodeVerification.class, codeIntent);
        ((PinEntryView) code.findViewById(R.id.pin_code_number)).setText(demo().pendingCode);
        code.findViewById(R.id.bt_welcome_submit).performClick();
        idleUntil(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertTrue(demo().phoneVerified);
        assertEquals("972", demo().prefix);
        assertEquals("541234567", demo().phone);

        // Feeding RESULT_OK back makes the phone screen finish with RESULT_OK itself, so its own
        // caller sees the verification succeed.
        shadowOf(phone).receiveResult(codeIntent, Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
    }

    @Test
    public void shortPhoneShortCodeAndWrongCodeAreRefused() throws Exception {
        ActivityWelcomePhoneVerification phone = start(ActivityWelcomePhoneVerification.class, verification("1"));
        edit(phone, R.id.et_phone_verify_prefix).setText("972");
        edit(phone, R.id.et_phone_verify_phone).setText("54123");
        phone.findViewById(R.id.bt_welcome_submit).performClick();
        // A five-digit number is refused locally.
        assertEquals("Not a valid phone number", edit(phone, R.id.et_phone_verify_phone).getError().toString());
        idleFor(300);
        assertNull(shadowOf(phone).getNextStartedActivity());
        // pendingCode stays null, which proves no SMS request reached the server.
        assertNull(demo().pendingCode);

        edit(phone, R.id.et_phone_verify_phone).setText("541234567");
        phone.findViewById(R.id.bt_welcome_submit).performClick();
        idleUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        ActivityWelcomeCodeVerification code = start(ActivityWelcomeCodeVerification.class, shadowOf(phone).getNextStartedActivity());
        PinEntryView pin = (PinEntryView) code.findViewById(R.id.pin_code_number);
        // Three digits is too short, so a toast is shown and nothing is sent.
        pin.setText("123");
        code.findViewById(R.id.bt_welcome_submit).performClick();
        assertEquals("Enter the code you got by SMS", ShadowToast.getTextOfLatestToast());

        // Chooses a five-digit code that is guaranteed to differ from the pending one, so the
        // server must refuse it.
        pin.setText(demo().pendingCode.equals("00000") ? "11111" : "00000");
        code.findViewById(R.id.bt_welcome_submit).performClick();
        idleUntil(() -> alert() != null);
        assertEquals("The code is wrong. Please try again.", alert());
        // A wrong code keeps the code screen open and leaves the user's phoneVerified flag false.
        assertFalse(code.isFinishing());
        assertFalse(demo().phoneVerified);
    }

    @Test
    public void theSubLabelsLaunchAsksForThePhoneAndItsBackLogsOut() throws Exception {
        HomeTests.logIn();
        // With this sub-label key stored, the home's launch for the logged-in user starts the
        // phone screen.
        NDUser.getInstance(RuntimeEnvironment.getApplication()).setSubLabelKey("acme-android"); // as entering ACME1 left it
        Intent launch = HomeTests.started(HomeTests.home());
        assertEquals(ActivityWelcomePhoneVerification.class.getName(), launch.getComponent().getClassName());
        ActivityWelcomePhoneVerification phone = start(ActivityWelcomePhoneVerification.class, launch);
        // Back on this screen asks to log out, and confirming it goes through the same log-out as
        // the block screen.
        phone.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your phone number is needed to go on. Log out?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertLoggedOut(phone);
    }

    /** The extra the home passes for an event that asks for the phone: the user's phone data and the event key. */
    static Intent verification(String userId) {
        // Stores an auto-login of 1 and the user id so the screen acts for that user.
        NDUser.getInstance(RuntimeEnvironment.getApplication()).setAutoLogin(1);
        NDUser.getInstance(RuntimeEnvironment.getApplication()).setUserId(userId);
        // PhoneVerification is an inner class, so an EventData instance is needed to create it.
        // The empty prefix and phone make the user enter both, and mustVerify is set to true.
        EventData.PhoneVerification data = new EventData().new PhoneVerification();
        data.prefix = "";
        data.phone = "";
        data.mustVerify = true;
        data.eventKey = "evt1-home";
        return new Intent().putExtra("phone_verification", data);
    }

    private static EditText edit(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static State.User demo() {
        synchronized (StubServer.class) {
            return StubServer.state().users.get("1");
        }
    }
}
