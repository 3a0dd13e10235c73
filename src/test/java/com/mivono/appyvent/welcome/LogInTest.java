/*
 * Tests e-mail log-in starting from the intent the welcome screen itself fires
 * (fromWelcome(false)), so the log-in screen gets the same extras it gets in the app. The success
 * test checks that home is opened, that the NDUser session is filled from the server record, and
 * that the password appears nowhere among the stored preferences. The refusal test checks that
 * local validation stops the request and that a wrong password gets the server's alert. The last
 * test follows the forgot-password button into ActivityWebView and the URL it loads.
 */
package com.mivono.appyvent.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.utils.ActivityWebView;
import com.mivono.appyvent.utils.NDUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 7: log in by e-mail, and the forgotten-password page. */
public class LogInTest extends WelcomeHost {

    @Test
    public void logInOpensHome() throws Exception {
        ActivityWelcomeLogIn login = start(ActivityWelcomeLogIn.class, fromWelcome(false));
        edit(login, R.id.et_welcome_login_email).setText("dana@appyvent.test");
        edit(login, R.id.et_welcome_login_password).setText("secret2");
        login.findViewById(R.id.bt_welcome_login_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(ActivityHomeMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        NDUser user = NDUser.getInstance(login);
        assertEquals(1, user.getAutoLogin());
        // The id "2" and the name come from the server's existing record for this e-mail, not from
        // anything typed.
        assertEquals("2", user.getUserId());
        assertEquals("Dana Levi", user.getName());
        // containsValue checks every stored preference value, so the password is absent under any
        // key of that file.
        assertFalse(login.getSharedPreferences("com.mivono.appyvent.prefs", 0).getAll().containsValue("secret2"));
    }

    @Test
    public void badEmailShortPasswordAndWrongPasswordAreRefused() throws Exception {
        ActivityWelcomeLogIn login = start(ActivityWelcomeLogIn.class, fromWelcome(false));
        EditText email = edit(login, R.id.et_welcome_login_email), password = edit(login, R.id.et_welcome_login_password);
        email.setText("dana@appyvent");
        password.setText("12345");
        login.findViewById(R.id.bt_welcome_login_login).performClick();
        // Both field errors are set synchronously by the click, before any request could be made.
        assertEquals("Enter a valid e-mail address", email.getError().toString());
        assertEquals("The password needs 6 to 35 characters", password.getError().toString());
        idleFor(300);
        // After 300 ms of idling, the absence of an alert shows no request reached the server,
        // since a server refusal is shown as an alert.
        assertNull(alert());

        email.setText("dana@appyvent.test");
        password.setText("wrong12");
        login.findViewById(R.id.bt_welcome_login_login).performClick();
        idleUntil(() -> alert() != null);
        // A well-formed but wrong password passes local checks, so the refusal here comes from the
        // server; no screen is started and auto-login stays 0.
        assertEquals("Wrong e-mail or password.", alert());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, NDUser.getInstance(login).getAutoLogin());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() throws Exception {
        ActivityWelcomeLogIn login = start(ActivityWelcomeLogIn.class, fromWelcome(false));
        login.findViewById(R.id.bt_welcome_login_forgot_pass).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The reset address is handed over as the same web_url extra the settings buttons use.
        assertEquals("http://127.0.0.1:18080/pages/reset?label=appyvent", next.getStringExtra("web_url"));

        ActivityWebView page = start(ActivityWebView.class, next);
        assertEquals("Reset password", page.getSupportActionBar().getTitle().toString());
        // The page loads exactly the URL from the extra.
        assertEquals("http://127.0.0.1:18080/pages/reset?label=appyvent",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static EditText edit(ActivityWelcomeLogIn login, int id) {
        return (EditText) login.findViewById(id);
    }
}
