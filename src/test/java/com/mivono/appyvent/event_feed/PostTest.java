/*
 * Posts to the event feed and checks the stub server's items and the feed afterwards. share runs
 * the media path in order: it writes a small file and names it in the appyvent.camera.file
 * property, then taps a camera FAB. It runs the capture screen from the intent that tap started
 * and returns its result to the feed, then fills in and posts the share screen the feed started
 * and returns that result too. Tests cover a photo to a chosen album, a refusal and moderation, a
 * cut-off upload and a text post on a chosen background.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialcamera.main.BaseCaptureTabActivity;
import com.mivono.appyvent.R;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 and 20: a photo or video from the camera through the share screen to the upload, a text post. */
public class PostTest extends EventTests {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so files named
     * alike in different tests do not clash.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The FAB's camera (the device stand-in takes the file), the share screen filled in and posted: its result. */
    private Intent share(ActivityEventMain event, int fab, String file, String caption, int album) throws Exception {
        File media = mFolder.newFile(file);
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The property is set before the FAB tap, so it is in place when the capture screen runs.
        System.setProperty("appyvent.camera.file", media.getPath());
        event.findViewById(fab).performClick();
        Intent camera = shadowOf(event).getNextStartedActivity();
        BaseCaptureTabActivity capture = start(BaseCaptureTabActivity.class, camera);
        // The video FAB is answered by the record button, the picture FAB by the take-picture
        // button.
        capture.findViewById(fab == R.id.fab_feed_item_video ? R.id.mcam_record_video : R.id.mcam_take_picture).performClick();
        shadowOf(event).receiveResult(camera, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        Intent shareIntent = shadowOf(event).getNextStartedActivity();
        ActivityShareFeed screen = start(ActivityShareFeed.class, shareIntent);
        ((EditText) screen.findViewById(R.id.comment_edit_text)).setText(caption);
        ((Spinner) screen.findViewById(R.id.album_spinner)).setSelection(album);
        // Lets the album selection settle before posting.
        idleFor(50);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        shadowOf(event).receiveResult(shareIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shareIntent;
    }

    private static State.Item newest() {
        // Returns the last value in the items map's iteration order, which the tests read as the
        // newest post, or null for an empty map.
        State.Item last = null;
        for (State.Item item : StubServer.state().items.values()) last = item;
        return last;
    }

    @Test
    public void postsAPhotoToTheChosenAlbum() throws Exception {
        final ActivityEventMain event = enter("1", "Demo", "PARTY1");
        share(event, R.id.fab_feed_item_picture, "pier.jpg", "Sunset on the pier", 1);
        idleUntil(() -> "Sunset on the pier".equals(newest().rawData));
        State.Item item = newest();
        assertEquals("photo", item.type);
        // Album spinner position 1 becomes albumId "2"; position 0 gives "1" in the moderated
        // case.
        assertEquals("2", item.albumId);
        final RecyclerView list = (RecyclerView) event.findViewById(R.id.my_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // The upload progress view is hidden once the post is done.
        assertEquals(View.GONE, event.findViewById(R.id.uploadView).getVisibility());
    }

    @Test
    public void uploadRepliesRefusedOrPending() throws Exception {
        ActivityEventMain event = enter("2", "Dana", "PARTY1");
        State.Event party = StubServer.state().events.get(PARTY);
        party.photoAllow = false; // closed by the organizers after the feed loaded
        share(event, R.id.fab_feed_item_picture, "dance.jpg", "Dance floor", 0);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Photos are closed in this event.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, event.findViewById(R.id.uploadView).getVisibility());
        // Still five items on the server: the refused photo added none.
        assertEquals(5, StubServer.state().items.size());

        // Clearing the dialogs makes the next wait see the new reply, not the refusal.
        ShadowAlertDialog.reset();
        party.photoAllow = true;
        party.moderateUploads = true;
        share(event, R.id.fab_feed_item_picture, "cake.jpg", "Cake", 0);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Thanks! Your post shows once the organizers approve it.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With moderation on, the upload is kept with status pending.
        assertEquals("pending", newest().status);
        assertEquals("1", newest().albumId);
    }

    @Test
    public void anUploadCutOffIsToldToTheUser() throws Exception {
        ActivityEventMain event = enter("1", "Demo", "PARTY1");
        offline();
        share(event, R.id.fab_feed_item_picture, "pier.jpg", "Sunset on the pier", 0);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A failed upload still hides the progress view and shows an alert.
        assertEquals(View.GONE, event.findViewById(R.id.uploadView).getVisibility());
    }

    @Test
    public void postsTextOnTheChosenBackground() throws Exception {
        ActivityEventMain event = enter("1", "Demo", "PARTY1");
        event.findViewById(R.id.fab_feed_item_post).performClick();
        Intent postIntent = shadowOf(event).getNextStartedActivity();
        // User 1 is passed to the post screen as an admin.
        assertTrue(postIntent.getBooleanExtra("is_admin", false));
        final ActivityPostText post = start(ActivityPostText.class, postIntent);
        final TwoWayView backgrounds = (TwoWayView) post.findViewById(R.id.twv_post_text_colors);
        idleUntil(() -> backgrounds.getAdapter() != null);

        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        // An empty text brings only a toast, and the screen stays open.
        assertEquals("Write something first", ShadowToast.getTextOfLatestToast());
        assertTrue(!post.isFinishing());

        ((EditText) post.findViewById(R.id.et_post_text_post)).setText("Bring sunscreen!");
        // Picks the fourth background; the stored item's url then names that background's image.
        backgrounds.performItemClick(null, 3, 3);
        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        assertTrue(post.isFinishing());
        shadowOf(event).receiveResult(postIntent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        idleUntil(() -> "Bring sunscreen!".equals(newest().rawData));
        assertTrue(newest().url.endsWith("/4caf50.png"));
        final RecyclerView list = (RecyclerView) event.findViewById(R.id.my_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        idleFor(100);
        assertEquals("Bring sunscreen!", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_feed_text)).getText().toString());
        // A text post ends without any alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
