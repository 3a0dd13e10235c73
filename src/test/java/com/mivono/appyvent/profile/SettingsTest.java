/*
 * Runs the profile's settings screen against the server state: a notification switch is toggled,
 * saved and read back, the general buttons are clicked and the intents they start are checked, and
 * the language spinner is changed. The tests build profiles through the ProfileTests helpers and
 * wait on the looper before asserting, because the saves finish asynchronously. Two tests save and
 * restore the JVM default locale around their work so that whatever the language change leaves
 * behind does not carry into later tests.
 */
package com.mivono.appyvent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.Spinner;
import android.widget.Switch;

import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.utils.ActivityWebView;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.welcome.ActivityWelcomeMain;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends ProfileTests {

    /**
     * Clicks the view, then pops the next intent Robolectric recorded. Popping it means each call
     * sees only what its own click started, and it returns null if the click started nothing.
     */
    private static Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void switchesSavedAndReadBackPagesRateAndLogOut() throws Exception {
        ActivityTabsProfile profile = profile("1");
        Switch cheers = (Switch) profile.findViewById(R.id.sw_settings_event_notifications_cheers);
        assertTrue(cheers.isChecked());
        cheers.performClick();
        save(profile);
        // Waits until the save reaches the member record. Only the cheers switch was flipped, so
        // the comments flag must still be true.
        idleUntil(() -> !member("1").cheers);
        assertTrue(member("1").comments);
        // profile("1") builds a new activity, so this switch state is read back from the saved
        // settings and not from the clicked view.
        assertFalse(((Switch) profile("1").findViewById(R.id.sw_settings_event_notifications_cheers)).isChecked());

        Intent terms = opened(profile, R.id.bt_settings_general_terms);
        assertEquals(ActivityWebView.class.getName(), terms.getComponent().getClassName());
        assertEquals(profile.getString(R.string.settings_terms_url), terms.getStringExtra("web_url"));
        assertEquals(profile.getString(R.string.settings_about_url), opened(profile, R.id.bt_settings_general_about).getStringExtra("web_url"));
        assertEquals("https://play.google.com/store/apps/details?id=" + profile.getPackageName(),
                opened(profile, R.id.bt_settings_general_rate).getDataString());

        Intent out = opened(profile, R.id.bt_settings_general_logout);
        assertEquals(ActivityWelcomeMain.class.getName(), out.getComponent().getClassName());
        // Logging out leaves the stored user id as the empty string and finishes the profile.
        assertEquals("", NDUser.getInstance(profile).getUserId());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void languageChangeFinishesTheScreenThatOpenedTheProfile() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // The profile is opened for a result from the event screen's menu so that its result
            // can be fed back to that screen at the end.
            ActivityEventMain event = peopleTab("1");
            event.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_people_profile));
            ShadowActivity.IntentForResult asked = shadowOf(event).getNextStartedActivityForResult();
            final ActivityTabsProfile profile = open(asked.intent);

            ((Spinner) profile.findViewById(R.id.sp_settings_general_language)).setSelection(1); // Hebrew
            // Gives the spinner's selection listener time to run before the save.
            idleFor(300);
            save(profile);
            // A ProgressDialog is itself an AlertDialog, so it is excluded here. Otherwise the
            // loader shown during the save would satisfy the wait before the restart alert
            // appears.
            idleUntil(() -> "iw".equals(user("1").language) 
                    && ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The app restarts in the new language.", shadowOf(restart).getMessage().toString());
            restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(profile::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

            // Passes the profile's result back to the event screen, which finishes when it gets
            // it.
            shadowOf(event).receiveResult(asked.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
            assertTrue(event.isFinishing());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void germanPickedIsShownWhenTheSettingsOpenAgain() throws Exception {
        Locale before = Locale.getDefault();
        try {
            ActivityTabsProfile profile = profile("1");
            ((Spinner) profile.findViewById(R.id.sp_settings_general_language)).setSelection(2); // Deutsch
            // No save is pressed here. Selecting position 2 alone stores "de" once the looper has
            // run for 300 ms.
            idleFor(300);
            assertEquals("de", NDUser.getInstance(profile).getLanguage());
            // A freshly built profile reads the stored language back into the spinner, so position
            // 2 proves the round trip.
            assertEquals(2, ((Spinner) profile("1").findViewById(R.id.sp_settings_general_language)).getSelectedItemPosition());
        } finally {
            Locale.setDefault(before);
        }
    }
}
