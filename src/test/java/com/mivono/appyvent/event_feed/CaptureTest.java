/*
 * Drives the camera library's capture screen, reached from the event screen's feed buttons, under
 * Robolectric. Each test enters the event through the shared helpers, clicks a floating button and
 * starts the activity that click launched. It then plays back the answers other screens would
 * give, using receiveResult. The gallery path goes from the picker intent through the trimmer to
 * the result intent, while the photo path names its output file through a system property.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.afollestad.materialcamera.main.BaseCaptureTabActivity;
import com.afollestad.materialcamera.main.VideoTrimmerActivity;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 33: the camera library's capture screen: gallery, photo and video tabs, the trimmer, the file handed back. */
public class CaptureTest extends EventTests {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so the clip and photo
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The click only queues an intent on the event screen's shadow; start turns that queued intent
     * into a running capture activity.
     */
    private static BaseCaptureTabActivity capture(ActivityEventMain event, int fab) {
        event.findViewById(fab).performClick();
        return start(BaseCaptureTabActivity.class, shadowOf(event).getNextStartedActivity());
    }

    @Test
    public void picksAVideoFromTheGalleryThroughTheTrimmer() throws Exception {
        // The video button opens the capture screen on its Video tab, out of three tabs in all.
        BaseCaptureTabActivity capture = capture(enter("1", "Demo", "PARTY1"), R.id.fab_feed_item_video);
        ViewPager pager = (ViewPager) capture.findViewById(R.id.mcam_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Video", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        // Four bytes are enough for the copy's length to be checked at the end; they are not a
        // playable video.
        File clip = mFolder.newFile("party.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        // Round 0 cancels in the trimmer and the capture screen stays open; round 1 saves, and
        // only then does the capture screen finish.
        for (int round = 0; round < 2; round++) {
            // Moving to tab 1 and back to tab 0 re-enters the gallery page, after which a picker
            // intent is expected; the idle lets the pager settle between the two moves.
            pager.setCurrentItem(1, false);
            idleFor(200);
            pager.setCurrentItem(0, false);
            Intent picker = shadowOf(capture).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            assertEquals("*/*", picker.getType());
            // The clip is fed back as if the user had chosen it, and the capture screen answers by
            // launching the trimmer.
            shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

            Intent trim = shadowOf(capture).getNextStartedActivity();
            assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
            // The trimmer gets its limit of 30 through the "length_limit" extra.
            assertEquals(30, trim.getIntExtra("length_limit", 0));
            VideoTrimmerActivity trimmer = start(VideoTrimmerActivity.class, trim);
            trimmer.findViewById(round == 0 ? R.id.btCancel : R.id.btSave).performClick();
            // The trimmer's own result code and intent are handed back, so cancel and save reach
            // the capture screen just as the trimmer set them.
            shadowOf(capture).receiveResult(trim, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
            assertEquals(round == 1, capture.isFinishing());
        }
        // The result comes from the saved round: type "movie", and a file in a folder named
        // Appyvent whose length, 4, matches the four bytes written, so the copy is whole.
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("movie", result.getType());
        File copy = new File(result.getData().getPath());
        assertTrue(copy.getParentFile().getName().equals("Appyvent") && copy.length() == 4);
    }

    @Test
    public void theCameraWaitsForTheFeedsSettings() throws Exception {
        logIn("1", "Demo");
        EventData event = join("1", "PARTY1");
        // Stopping the stub server before the screen opens makes the feed's request fail.
        offline();
        ActivityEventMain activity = start(ActivityEventMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEventMain.class).putExtra("event_data", event));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null); // the feed could not load
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        activity.findViewById(R.id.fab_feed_item_picture).performClick();
        // With the feed not loaded, the picture button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPickedVideoThatCannotBeReadLeavesTheScreen() throws Exception {
        BaseCaptureTabActivity capture = capture(enter("1", "Demo", "PARTY1"), R.id.fab_feed_item_video);
        ViewPager pager = (ViewPager) capture.findViewById(R.id.mcam_pager);
        pager.setCurrentItem(1, false);
        idleFor(200);
        pager.setCurrentItem(0, false);
        Intent picker = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picked clip points at a file that was never created in the temporary folder.
        shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(mFolder.getRoot(), "gone.mp4"))));
        assertFalse(capture.isFinishing());
    }

    @Test
    public void takesAPhotoWhereOnlyPhotosAreAllowed() throws Exception {
        // With videoAllow switched off on the stub's party event before entering, the capture
        // screen offers two tabs and opens on Camera.
        StubServer.state().events.get(PARTY).videoAllow = false;
        File photo = mFolder.newFile("cake.jpg");
        // The property points the capture at a file the test created.
        System.setProperty("appyvent.camera.file", photo.getPath());
        BaseCaptureTabActivity capture = capture(enter("2", "Dana", "PARTY1"), R.id.fab_feed_item_picture);
        ViewPager pager = (ViewPager) capture.findViewById(R.id.mcam_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Camera", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The shutter click sets a result of type "photo" with RESULT_OK.
        capture.findViewById(R.id.mcam_take_picture).performClick();
        assertEquals("photo", shadowOf(capture).getResultIntent().getType());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    }
}
