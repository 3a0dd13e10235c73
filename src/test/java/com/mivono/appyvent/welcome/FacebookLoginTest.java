/*
 * Follows the Facebook sign-in through the app. LoginManager.setUser scripts what the log-in
 * returns, and the test follows the intents fired into home, then the additional-data popup, then
 * a second log-in. The server-side user record is read by an e-mail lookup that locks on
 * StubServer.class. NDUser holds the local session (user id, auto-login flag, popup flag) that
 * each later step depends on. The second test scripts an all-null user to check that a failed
 * log-in leaves no account and no session.
 */
package com.mivono.appyvent.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityAdditionalData;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.NDUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: Facebook log-in (the sign-in stand-in answers), then the additional-data popup, once. */
public class FacebookLoginTest extends WelcomeHost {

    @Test
    public void facebookRegistersLogsInAndAsksForMoreData() throws Exception {
        LoginManager.setUser("maya-fb", "Maya", "Cohen", "maya@facebook.test", "female", "01/31/1990");
        ActivityWelcomeFacebookLogin facebook = start(ActivityWelcomeFacebookLogin.class, new Intent());
        // peekNextStartedActivity leaves the intent queued, so the next line can still pop it and
        // check its target.
        idleUntil(() -> shadowOf(facebook).peekNextStartedActivity() != null);
        assertEquals(ActivityHomeMain.class.getName(), shadowOf(facebook).getNextStartedActivity().getComponent().getClassName());
        State.User maya = maya();
        assertTrue(maya.fbTokens.contains("fb-token-maya-fb"));
        assertEquals(maya.id, NDUser.getInstance(facebook).getUserId());
        // An auto-login of 1 is what lets a later launch of the home skip the welcome screen.
        assertEquals(1, NDUser.getInstance(facebook).getAutoLogin());

        // the home opens the popup once
        ActivityHomeMain home = Robolectric.buildActivity(ActivityHomeMain.class).create().get();
        // This home is created while the show-popup flag is still set, so its onCreate starts the
        // additional-data screen.
        Intent popup = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityAdditionalData.class.getName(), popup.getComponent().getClassName());
        // A stored launch reply begins with "{" once it has arrived, so no launch request is still
        // pending when the popup is driven.
        idleUntil(() -> NDUser.getInstance(home).getAppLaunch().startsWith("{")); // its launch answer is in

        ActivityAdditionalData data = start(ActivityAdditionalData.class, popup);
        // Saving with no birth date is refused by a field error on the birth-date view.
        data.onSave(null);
        assertEquals("Date of birth is required", ((TextView) data.findViewById(R.id.tv_birth_date)).getError().toString());
        // DatePicker months are zero-based: month 0 here becomes "1990-01-31", and month 5 below
        // becomes "2015-06-01" in the server record.
        pickDate(data, R.id.tv_birth_date, 1990, 0, 31);
        pickDate(data, R.id.tv_recruitment_date, 2015, 5, 1);
        data.onSave(null);
        idleUntil(data::isFinishing);
        assertEquals("1990-01-31", maya.birthday);
        assertEquals("2015-06-01", maya.recruitmentDate);
        assertEquals(false, NDUser.getInstance(data).getShowAdditionalPopup());

        // her next Facebook log-in goes home without the popup
        while (shadowOf(data).getNextStartedActivity() != null) ;
        ActivityWelcomeFacebookLogin again = start(ActivityWelcomeFacebookLogin.class, new Intent());
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ActivityHomeMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(maya.id, NDUser.getInstance(again).getUserId());
        assertEquals(false, NDUser.getInstance(again).getShowAdditionalPopup());
        // With the popup flag now false, a new home starts nothing at all.
        assertNull(shadowOf(Robolectric.buildActivity(ActivityHomeMain.class).create().get()).getNextStartedActivity());
    }

    @Test
    public void cancelledFacebookLogInGoesBack() throws Exception {
        // An all-null user makes the log-in fail, which the screen reports with a toast before
        // finishing.
        LoginManager.setUser(null, null, null, null, null, null);
        ActivityWelcomeFacebookLogin facebook = start(ActivityWelcomeFacebookLogin.class, new Intent());
        idleUntil(facebook::isFinishing);
        assertEquals("Facebook log-in failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(facebook).getNextStartedActivity());
        assertNull(maya());
        assertEquals(0, NDUser.getInstance(facebook).getAutoLogin());
    }

    /**
     * Clicking the field opens a DatePickerDialog. Idling first lets it show before
     * getLatestDialog fetches it, and idling after the positive button lets the chosen date reach
     * the field.
     */
    private static void pickDate(ActivityAdditionalData data, int field, int year, int month, int day) {
        data.findViewById(field).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Scans every server user under the StubServer.class lock and returns null when no e-mail
     * matches, which the cancel test relies on.
     */
    private static State.User maya() {
        synchronized (StubServer.class) {
            for (State.User user : StubServer.state().users.values())
                if (user.email.equals("maya@facebook.test")) return user;
        }
        return null;
    }
}
