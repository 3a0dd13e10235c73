/*
 * Tests the launch routing and the welcome screen. The home activity is built directly to see
 * where it sends a user with and without a stored session. The welcome screen is checked for the
 * label's texts, colour and buttons, and for its loading dialog closing with or without a
 * background picture and after a failed reply. Sub-label tests store a sub-label key in NDUser so
 * the welcome reply brings custom fields; subLabelWelcome waits for them, and field() reads the
 * first one. Tests that change server state do it through StubServer.state(), mostly under its
 * class lock.
 */
package com.mivono.appyvent.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.VerifyCustomFieldsReceived;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.NDUser;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the launch routes a new user to the welcome screen, which shows the label and its custom fields. */
public class WelcomeMainTest extends WelcomeHost {

    @Test
    public void launchRoutesNewUserToWelcomeAndLoggedInUserHome() throws Exception {
        // With no session stored, the launch finishes at once and forwards to the welcome screen.
        ActivityHomeMain launch = Robolectric.buildActivity(ActivityHomeMain.class).create().get();
        assertTrue(launch.isFinishing());
        assertEquals(ActivityWelcomeMain.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        NDUser.getInstance(RuntimeEnvironment.getApplication()).setAutoLogin(1);
        // An auto-login of 1 plus a user id make the home stay open.
        NDUser.getInstance(RuntimeEnvironment.getApplication()).setUserId("1");
        ActivityHomeMain home = Robolectric.buildActivity(ActivityHomeMain.class).create().get();
        assertFalse(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        // The home may start some other screen here; only the welcome screen is ruled out.
        assertTrue(next == null || !ActivityWelcomeMain.class.getName().equals(next.getComponent().getClassName()));
        // The stored launch reply starting with "{" shows the home made its launch request for
        // this user.
        idleUntil(() -> NDUser.getInstance(home).getAppLaunch().startsWith("{")); // its launch answer is in
    }

    @Test
    public void welcomeShowsTheLabelAndClosesItsDialog() throws Exception {
        final ActivityWelcomeMain welcome = start(ActivityWelcomeMain.class, new Intent());
        // the dialog stays until the background picture has come (Picasso delivers on a delay)
        idleUntil(() -> {
            // idleFor moves the looper clock forward 50 ms on each poll, so work posted with a
            // delay can run; a plain idle would not run it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !ShadowDialog.getLatestDialog().isShowing();
        });
        assertEquals("Welcome to Appyvent", text(welcome, R.id.tv_welcome_title));
        assertEquals("Your events, your people, one app.", text(welcome, R.id.tv_welcome_description));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_welcome_main_buttons).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.sv_welcome_main_additional).getVisibility());
        // The label's colour from the welcome reply is kept in NDUser.
        assertEquals("#906094", NDUser.getInstance(welcome).getAppColorString());

        welcome.onSignUp(null);
        assertEquals(ActivityWelcomeSignUp.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.onLogIn(null);
        assertEquals(ActivityWelcomeLogIn.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLabelWithNoBackgroundPictureStillClosesTheDialog() throws Exception {
        // Both a null and an empty background URL are tried; the assertion message prints which
        // one failed.
        for (String background : new String[]{null, ""}) {
            synchronized (StubServer.class) {
                StubServer.state().labels.get(StubServer.APP_KEY).loginBackgroundUrl = background;
            }
            ActivityWelcomeMain welcome = start(ActivityWelcomeMain.class, new Intent());
            idleUntil(() -> ((TextView) welcome.findViewById(R.id.tv_welcome_title)).length() > 0);
            // Extra idling gives a late dismissal time to happen before the dialog is checked.
            idleFor(300);
            assertFalse(background, ShadowDialog.getLatestDialog().isShowing());
            welcome.onLogIn(null); // the log-in screen shows the same background
            // The log-in screen opened from here must also start without a background and not
            // finish.
            assertFalse(start(ActivityWelcomeLogIn.class, shadowOf(welcome).getNextStartedActivity()).isFinishing());
        }
    }

    @Test
    public void customFieldFindsTheGuestAndGoesToSignUp() throws Exception {
        ActivityWelcomeMain welcome = subLabelWelcome();
        // The server matches this value to a guest, whose data reaches sign-up as the
        // "welcome_fields" extra.
        field(welcome).getEditText().setText("1001");
        welcome.onCustomFieldsSend(null);
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityWelcomeSignUp.class.getName(), next.getComponent().getClassName());
        VerifyCustomFieldsReceived.WelcomeUserData guest = (VerifyCustomFieldsReceived.WelcomeUserData) next.getSerializableExtra("welcome_fields");
        assertEquals("gil@acme.test", guest.email);
        assertEquals("g1", guest.guestId);
    }

    @Test
    public void emptyCustomFieldIsRequiredAndUnknownOneIsRefused() throws Exception {
        ActivityWelcomeMain welcome = subLabelWelcome();
        EditText field = field(welcome).getEditText();
        // Whitespace alone counts as empty and is refused locally, with no request.
        field.setText("   ");
        welcome.onCustomFieldsSend(null);
        assertEquals("Employee number is required", field.getError().toString());
        idleFor(300);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        field.setText("999");
        // An unknown value passes local checks and is refused by the server with an alert.
        welcome.onCustomFieldsSend(null);
        idleUntil(() -> alert() != null);
        assertEquals("We could not find your invitation. Please check the details.", alert());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void failedWelcomeReplyClosesTheDialog() throws Exception {
        synchronized (StubServer.class) {
            StubServer.state().labels.clear(); // the server then fails (HTTP 500)
        }
        start(ActivityWelcomeMain.class, new Intent());
        idleUntil(() -> alert() != null);
        assertEquals("Something went wrong. Please try again.", alert());
        // Counts the progress dialogs among every dialog shown. Exactly one was created, and it is
        // closed after the failure.
        int loading = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.ProgressDialog) {
                loading++;
                assertFalse(dialog.isShowing());
            }
        assertEquals(1, loading);
    }

    @Test
    public void aPasswordCustomFieldIsMasked() throws Exception {
        // The type is changed before the screen is built, so the field is created as a password
        // field.
        StubServer.state().labels.get("acme-android").customFields.get(0).type = "password";
        EditText field = field(subLabelWelcome()).getEditText();
        field.setText("1001");
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** The welcome screen of the sub-label a user stayed in ("acme", one custom field) once its answer is in. */
    private static ActivityWelcomeMain subLabelWelcome() throws Exception {
        // Storing the sub-label key makes the welcome screen load that sub-label.
        NDUser.getInstance(RuntimeEnvironment.getApplication()).setSubLabelKey("acme-android");
        ActivityWelcomeMain welcome = start(ActivityWelcomeMain.class, new Intent());
        // Waits until the reply has added its fields to the layout.
        idleUntil(() -> ((LinearLayout) welcome.findViewById(R.id.ll_welcome_main_additional)).getChildCount() > 1);
        // With custom fields shown, the sign-up and log-in buttons are hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.rl_welcome_main_buttons).getVisibility());
        assertEquals("Employee number", field(welcome).getHint().toString());
        return welcome;
    }

    private static TextInputLayout field(ActivityWelcomeMain welcome) {
        // The first child of the additional layout is the first custom field's TextInputLayout.
        return (TextInputLayout) ((LinearLayout) welcome.findViewById(R.id.ll_welcome_main_additional)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
