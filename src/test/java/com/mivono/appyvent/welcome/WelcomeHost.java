package com.mivono.appyvent.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.mivono.appyvent.AppHost;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.NDUser;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the welcome tests share: the screens' starting intents as their callers make them, and the alert shown. */
abstract class WelcomeHost extends AppHost {

    /** The intent the welcome screen starts for its "Sign up" or "Log in" button, once its answer is in. */
    static Intent fromWelcome(boolean signUp) throws Exception {
        ActivityWelcomeMain welcome = start(ActivityWelcomeMain.class, new Intent());
        idleUntil(() -> ((TextView) welcome.findViewById(R.id.tv_welcome_title)).length() > 0);
        if (signUp) welcome.onSignUp(null);
        else welcome.onLogIn(null);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The message of the alert in front (not a progress dialog), or null. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null
                : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void assertLoggedOut(android.app.Activity from) {
        Intent welcome = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityWelcomeMain.class.getName(), welcome.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
        assertEquals(0, NDUser.getInstance(from).getAutoLogin());
        assertEquals("", NDUser.getInstance(from).getUserId());
    }
}
