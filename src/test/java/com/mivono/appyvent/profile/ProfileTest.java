/*
 * Covers the profile screen's main flows against StubServer: editing and saving fields, replacing
 * the photo through ActivityImageGalleryCamera, linking Facebook, Twitter and LinkedIn, keeping
 * request bodies out of the log, and a birthday picked across a recreate. Each test opens the
 * screen through ProfileTests.profile, acts through views or the save menu item, then waits in
 * idleUntil until the server's user record and the UI both show the change.
 */
package com.mivono.appyvent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.mivono.appyvent.Objects.network.receive.LinkedInProfile;
import com.mivono.appyvent.R;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.ActivityImageGalleryCamera;
import com.mivono.appyvent.utils.ActivityLinkedIn;
import com.mivono.appyvent.utils.NDUser;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ProfileTests {

    @Test
    public void editSaveAndANewPhoto() throws Exception {
        final ActivityTabsProfile profile = profile("1");
        assertEquals("Demo", text(profile, R.id.et_profile_first_name).getText().toString());
        assertFalse(text(profile, R.id.et_profile_email).isEnabled()); // the save sends no e-mail: it is shown, not edited
        text(profile, R.id.et_profile_first_name).setText("Demi");
        text(profile, R.id.et_profile_bio).setText("Likes long walks");
        save(profile);
        // The save is asynchronous: it has finished when the server holds the new bio and the
        // "Saved" toast appeared.
        idleUntil(() -> "Likes long walks".equals(user("1").bio) && "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Demi", user("1").firstName);

        // The file the gallery result will point to.
        File picture = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        profile.findViewById(R.id.userImageBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ActivityImageGalleryCamera.class.getName(), pick.intent.getComponent().getClassName());
        // Hands the picker's RESULT_OK back with image_path as a file URI string, which starts the
        // upload.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", Uri.fromFile(picture).toString()));
        // The upload has finished once the locally stored image path points under the server's
        // /media/.
        idleUntil(() -> NDUser.getInstance(profile).getImagePath().startsWith(StubServer.BASE + "/media/"));
        assertEquals(NDUser.getInstance(profile).getImagePath(), user("1").photoUrl);
    }

    @Test
    public void linksFacebookTwitterAndLinkedInThroughTheirSignIns() throws Exception {
        final ActivityTabsProfile profile = profile("1");
        try {
            // After the Facebook button, the server stores the first argument as the id and joins
            // the second and third into facebookName.
            LoginManager.setUser("demo-fb", "Demo", "Face", "demo@facebook.test", "male", "");
            profile.findViewById(R.id.bt_profile_facebook).performClick();
            idleUntil(() -> "demo-fb".equals(user("1").facebook)
                    && "Unlink".equals(((Button) profile.findViewById(R.id.bt_profile_facebook)).getText().toString()));
            assertEquals("Demo Face", user("1").facebookName);

            TwitterAuthClient.setUserName("demotweets");
            profile.findViewById(R.id.bt_profile_twitter).performClick();
            // A linked Twitter account shows as a selected button.
            idleUntil(() -> "demotweets".equals(user("1").twitter) && profile.findViewById(R.id.bt_profile_twitter).isSelected());

            LinkedInProfile linkedIn = new LinkedInProfile();
            linkedIn.publicProfileUrl = "https://www.linkedin.com/in/demo-user";
            linkedIn.headline = "Party goer";
            ActivityLinkedIn.setProfile(linkedIn);
            profile.findViewById(R.id.bt_profile_linkedIn).performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(profile).getNextStartedActivityForResult();
            // Robolectric does not run an activity started for result, so the test starts
            // ActivityLinkedIn itself and passes its result code and intent back to the profile
            // screen.
            ActivityLinkedIn screen = start(ActivityLinkedIn.class, signIn.intent);
            shadowOf(profile).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // The server stores the last path segment of publicProfileUrl and the headline.
            idleUntil(() -> "demo-user".equals(user("1").linkedin));
            assertEquals("Party goer", user("1").linkedinHeadline);

            profile.findViewById(R.id.bt_profile_twitter).performClick(); // linked: unlinks
            // Unlinking clears the stored name to "" and deselects the button.
            idleUntil(() -> "".equals(user("1").twitter) && !profile.findViewById(R.id.bt_profile_twitter).isSelected());
        } finally {
            // The sign-in values are static, so they are reset even when an assertion fails,
            // keeping them from leaking into other tests.
            LoginManager.setUser(null, null, null, null, null, null);
            TwitterAuthClient.setUserName(null);
            ActivityLinkedIn.setProfile(null);
        }
    }

    @Test
    public void loadAndSaveLeaveNoBodiesInTheLog() throws Exception {
        final ActivityTabsProfile profile = profile("1");
        text(profile, R.id.et_profile_bio).setText("Likes long walks");
        save(profile);
        idleUntil(() -> "Likes long walks".equals(user("1").bio) && "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the e-mail loaded nor the bio saved may appear in any log message.
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse(log.msg, log.msg.contains("demo@appyvent.test") || log.msg.contains("Likes long walks"));
    }

    @Test
    public void aDatePickedAfterTheScreenTurnedIsSaved() throws Exception {
        logIn("1");
        // Built through an ActivityController so the screen can be recreated.
        ActivityController<ActivityTabsProfile> screen = Robolectric.buildActivity(ActivityTabsProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTabsProfile.class).putExtra("event_id", PARTY)).setup();
        idleUntil(() -> text(screen.get(), R.id.et_profile_first_name).length() > 0);
        screen.get().findViewById(R.id.et_profile_birthday).performClick();
        idleFor(100);
        screen.recreate(); // the birthday picker stays open while the phone turns
        final ActivityTabsProfile profile = screen.get();
        idleUntil(() -> text(profile, R.id.et_profile_first_name).length() > 0);
        Dialog front = ShadowDialog.getLatestDialog();
        // The picker may or may not be in front after the recreate; either way the test ends up
        // with a showing DatePickerDialog.
        if (!(front instanceof DatePickerDialog) || !front.isShowing()) { // none in front: the user taps the field again
            profile.findViewById(R.id.et_profile_birthday).performClick();
            idleFor(100);
            front = ShadowDialog.getLatestDialog();
        }
        ((DatePickerDialog) front).updateDate(2000, 2, 5);
        ((DatePickerDialog) front).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // updateDate counts months from 0, so (2000, 2, 5) is March 5 and must reach the server as
        // "2000-03-05" through the recreated screen's save.
        save(profile);
        idleUntil(() -> "2000-03-05".equals(user("1").birthday));
    }
}
