/*
 * Covers the block screen the phone-verification request leads to when the server answers with a
 * "pending" or "logout" error type. blockScreen submits a real phone number for the chosen user id
 * and returns the ActivityUserPendingBanned it starts, and message reads that screen's text. The
 * two error types differ in their text and in whether the pending image is shown. Both offer the
 * request-access mail, and the pending screen's log-out is driven through its confirmation to
 * assertLoggedOut.
 */
package com.mivono.appyvent.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.ReceiveObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityUserPendingBanned;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: log-out (the phone screen's back: PhoneVerificationTest), and the block screen a "pending" or "logout" reply opens. */
public class LogOutTest extends WelcomeHost {

    @Test
    public void pendingAndLogoutRepliesOpenTheBlockScreen() throws Exception {
        // The server holds user "4" as pending, while "999" is unknown to it and gets a "logout"
        // reply, as the errorType check in blockScreen asserts.
        ActivityUserPendingBanned pending = blockScreen("4", "pending");
        assertEquals("Your account is waiting for approval.", message(pending));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.iv_welcome_pending).getVisibility());
        pending.onRequestAccess(null);
        Intent mail = shadowOf(pending).getNextStartedActivity();
        // Request access starts a SENDTO mail intent whose data is a mailto address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:admin@appyvent.test", mail.getDataString());

        pending.onLogout(null);
        // Confirms the log-out dialog, then idles so the log-out finishes before the session is
        // checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertLoggedOut(pending);

        ActivityUserPendingBanned unknown = blockScreen("999", "logout");
        assertEquals("Your session has ended. Please log in again.", message(unknown));
        assertEquals(View.GONE, unknown.findViewById(R.id.iv_welcome_pending).getVisibility());
        unknown.onRequestAccess(null);
        assertEquals("mailto:admin@appyvent.test", shadowOf(unknown).getNextStartedActivity().getDataString());
    }

    /** A request of a user the server blocks (here the phone verification's), and the screen it opens. */
    private static ActivityUserPendingBanned blockScreen(String userId, String errorType) throws Exception {
        // verification(userId) stores that user id as the session first, so the request is made as
        // that user.
        ActivityWelcomePhoneVerification phone = start(ActivityWelcomePhoneVerification.class, PhoneVerificationTest.verification(userId));
        ((TextView) phone.findViewById(R.id.et_phone_verify_prefix)).setText("972");
        ((TextView) phone.findViewById(R.id.et_phone_verify_phone)).setText("541234567");
        phone.findViewById(R.id.bt_welcome_submit).performClick();
        idleUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(ActivityUserPendingBanned.class.getName(), next.getComponent().getClassName());
        // The server's reply object travels as the "settings" extra, and its errorType picks what
        // the screen shows.
        assertEquals(errorType, ((ReceiveObject) next.getSerializableExtra("settings")).errorType);
        return start(ActivityUserPendingBanned.class, next);
    }

    private static String message(ActivityUserPendingBanned screen) {
        return ((TextView) screen.findViewById(R.id.tv_user_pending_banned_message)).getText().toString();
    }

}
