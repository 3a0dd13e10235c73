/*
 * Tests e-mail sign-up from the intent the welcome screen fires (fromWelcome(true)). One test
 * picks a photo by feeding a real JPEG file back as the image picker's result, then checks the
 * upload URL in both the server record and NDUser. Another deletes that file before submitting, so
 * the upload fails while the account is still made. The third walks the form's local checks, then
 * a server refusal for an existing e-mail, then a successful submit. fill rewrites all four fields
 * each time, and user() finds server records by e-mail under the StubServer.class lock.
 */
package com.mivono.appyvent.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityHomeMain;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.ActivityImageGalleryCamera;
import com.mivono.appyvent.utils.NDUser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: sign up by e-mail with a photo or an avatar, and the checks of the form. */
public class SignUpTest extends WelcomeHost {

    @Test
    public void signUpWithAPickedPhotoUploadsItAndOpensHome() throws Exception {
        ActivityWelcomeSignUp signUp = start(ActivityWelcomeSignUp.class, fromWelcome(true));
        signUp.findViewById(R.id.civ_welcome_signup_pick_image).performClick();
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        assertEquals(ActivityImageGalleryCamera.class.getName(), pick.getComponent().getClassName());
        File photo = new File(signUp.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×40 bitmap saved as JPEG gives the picker result a real, readable image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker's result carries a file URI string in its "image_path" extra.
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_path", Uri.fromFile(photo).toString()));

        fill(signUp, "Tal", "Ron", "tal@appyvent.test", "talpass1");
        signUp.findViewById(R.id.bt_welcome_signup_create_account).performClick();
        idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);

        assertEquals(ActivityHomeMain.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        State.User tal = user("tal@appyvent.test");
        assertEquals("Ron", tal.lastName);
        // The message argument prints the actual URL if the prefix check fails.
        assertTrue(tal.photoUrl, tal.photoUrl.startsWith(StubServer.BASE + "/media/"));
        NDUser me = NDUser.getInstance(signUp);
        assertEquals(1, me.getAutoLogin());
        assertEquals(tal.id, me.getUserId());
        // The session stores the server's photo URL, not the local file path.
        assertEquals(tal.photoUrl, me.getImagePath());
    }

    @Test
    public void aPhotoThatCouldNotBeUploadedStillOpensHomeAndSaysSo() throws Exception {
        ActivityWelcomeSignUp signUp = start(ActivityWelcomeSignUp.class, fromWelcome(true));
        signUp.findViewById(R.id.civ_welcome_signup_pick_image).performClick();
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        File photo = new File(signUp.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_path", Uri.fromFile(photo).toString()));
        // Deleting the file after it is picked but before submit makes the upload fail.
        assertTrue(photo.delete()); // the picked photo is gone (cleaned up) before the account is made

        fill(signUp, "Tal", "Ron", "tal@appyvent.test", "talpass1");
        signUp.findViewById(R.id.bt_welcome_signup_create_account).performClick();
        idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(ActivityHomeMain.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // showedToast checks every toast shown, not only the latest, so a later toast cannot hide
        // this one.
        assertTrue(ShadowToast.showedToast("The picture could not be uploaded."));
        assertEquals(user("tal@appyvent.test").id, NDUser.getInstance(signUp).getUserId());
    }

    @Test
    public void shortNamesBadEmailShortPasswordAndUsedEmailAreRefused() throws Exception {
        ActivityWelcomeSignUp signUp = start(ActivityWelcomeSignUp.class, fromWelcome(true));
        // Chooses the female avatar. The choice survives the refused attempts below and reaches
        // the final account.
        signUp.findViewById(R.id.civ_welcome_signup_female).performClick();
        fill(signUp, "N", "B", "noa@", "12345");
        signUp.findViewById(R.id.bt_welcome_signup_create_account).performClick();
        assertEquals("Enter at least 2 letters", edit(signUp, R.id.et_welcome_signup_first_name).getError().toString());
        assertEquals("Enter at least 2 letters", edit(signUp, R.id.et_welcome_signup_last_name).getError().toString());
        assertEquals("Enter a valid e-mail address", edit(signUp, R.id.et_welcome_signup_email).getError().toString());
        assertEquals("The password needs 6 to 35 characters", edit(signUp, R.id.et_welcome_signup_password).getError().toString());
        idleFor(300);
        // After 300 ms with no alert, no request was sent.
        assertNull(alert());

        fill(signUp, "Noa", "Bar", "demo@appyvent.test", "noapass1");
        signUp.findViewById(R.id.bt_welcome_signup_create_account).performClick();
        idleUntil(() -> alert() != null);
        // The existing account is left untouched, as its unchanged first name shows.
        assertEquals("An account with this e-mail already exists.", alert());
        assertEquals("Demo", user("demo@appyvent.test").firstName);

        fill(signUp, "Noa", "Bar", "noa@appyvent.test", "noapass1");
        signUp.findViewById(R.id.bt_welcome_signup_create_account).performClick();
        idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals("female", user("noa@appyvent.test").gender);
    }

    /**
     * Overwrites all four fields each time, so each attempt starts from a fully known form.
     */
    private static void fill(ActivityWelcomeSignUp signUp, String first, String last, String email, String password) {
        edit(signUp, R.id.et_welcome_signup_first_name).setText(first);
        edit(signUp, R.id.et_welcome_signup_last_name).setText(last);
        edit(signUp, R.id.et_welcome_signup_email).setText(email);
        edit(signUp, R.id.et_welcome_signup_password).setText(password);
    }

    private static EditText edit(ActivityWelcomeSignUp signUp, int id) {
        return (EditText) signUp.findViewById(id);
    }

    /**
     * Scans every server user under the lock and returns null when no e-mail matches.
     */
    private static State.User user(String email) {
        synchronized (StubServer.class) {
            for (State.User user : StubServer.state().users.values())
                if (user.email.equals(email)) return user;
        }
        return null;
    }
}
