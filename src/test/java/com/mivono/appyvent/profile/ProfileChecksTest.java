/*
 * Covers the profile screen's checks: an empty first name blocks the save, an unknown phone prefix
 * still saves, back finishes at once only when nothing changed and otherwise asks "Save your
 * changes?", and an empty birthday shows no date. Each case reads the server's user record through
 * user to tell whether a save reached StubServer.
 */
package com.mivono.appyvent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mivono.appyvent.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileChecksTest extends ProfileTests {

    @Test
    public void emptyNameIsRequiredAndAnUnknownPrefixStillSaves() throws Exception {
        ActivityTabsProfile profile = profile("1");
        text(profile, R.id.et_profile_first_name).setText("");
        text(profile, R.id.et_profile_bio).setText("Never sent");
        save(profile);
        // Gives any request time to arrive, so the unchanged bio below shows that nothing was
        // sent.
        idleFor(300);
        assertEquals("First name is required", text(profile, R.id.et_profile_first_name).getError().toString());
        assertEquals("", user("1").bio);
        // No "Saved" toast for a rejected save.
        assertNull(ShadowToast.getTextOfLatestToast());

        text(profile, R.id.et_profile_first_name).setText("Demi");
        text(profile, R.id.emcc).setText("999"); // no country has it: the placeholder flag shows
        save(profile);
        // The unknown prefix is stored as typed.
        idleUntil(() -> "999".equals(user("1").prefix) && "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Demi", user("1").firstName);
        // Saving keeps the screen open; only back with a save finishes it.
        assertFalse(profile.isFinishing());
    }

    @Test
    public void backAsksOnlyWhenSomethingChanged() throws Exception {
        ActivityTabsProfile unchanged = profile("2"); // Dana: every field the screen compares is filled
        unchanged.onBackPressed();
        // Nothing changed, so back shows no dialog and just finishes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(unchanged.isFinishing());

        ActivityTabsProfile discarded = profile("2");
        text(discarded, R.id.et_profile_last_name).setText("Cohen");
        discarded.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save your changes?", shadowOf(ask).getMessage().toString());
        // The negative button discards: the screen finishes and the server keeps "Levi".
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(discarded::isFinishing);
        assertEquals("Levi", user("2").lastName);

        final ActivityTabsProfile saved = profile("2");
        text(saved, R.id.et_profile_minibio).setText("Planner of parties");
        saved.onBackPressed();
        // The positive button saves first, then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(saved::isFinishing);
        assertEquals("Planner of parties", user("2").minibio);
    }

    @Test
    public void noBirthdayShowsNoDate() throws Exception {
        // An empty birthday on the server before the screen loads.
        user("1").birthday = "";
        ActivityTabsProfile profile = profile("1");
        assertEquals("", ((android.widget.TextView) profile.findViewById(R.id.et_profile_birthday)).getText().toString());
    }
}
