/*
 * Robolectric tests for the event-creation wizard and the event edit screen, run against the stub
 * server that AppHost starts and resets. Each test logs in user 1, opens a screen into mScreen
 * through openWizard or openEdit, and drives it with helpers for typing, tapping, picking a date
 * and time, choosing a place and choosing a cover. It then waits with settle or idleUntil and
 * checks result intents, toasts, dialogs and the server's State.Event records, which are found by
 * access code. The other helpers use mScreen, so one of the two openers must run first.
 */
package com.mivono.appyvent.createEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import com.mivono.appyvent.AppHost;
import com.mivono.appyvent.R;
import com.mivono.appyvent.Start;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.event_feed.EventTests;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.NDUser;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31-32: the create-event wizard (home's createEvent tab) and the edit screen (an event's data). */
public class CreateAndEditEventTest extends AppHost {
    /**
     * Fixed bytes that png() writes wherever a picked, captured or cropped picture has to exist on
     * disk.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAUAAAADCAIAAADUVFKvAAAAEUlEQVR4XmNQnPYZGTEQ4AMASxAY93XQFvEAAAAASUVORK5CYII=", 0);
    /**
     * The screen under test, set by openWizard or openEdit and used by tap, type and the cover
     * helpers.
     */
    private Activity mScreen;

    @Before
    public void logIn() {
        // demo@appyvent.test, admin of PARTY1, as the log-in leaves it; the phone allows the gallery
        NDUser.getInstance(RuntimeEnvironment.getApplication()).setUserId("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void createsTheEventWithItsPlaceDateAndCover() throws Exception {
        openWizard();
        type(R.id.et_create_event_event_name, "Garden Picnic");
        tap(R.id.bt_create_event_next);
        pickDateTime(R.id.et_create_event_data_date, R.id.et_create_event_data_time);
        pickPlace("Jaffa", R.id.map_create_event_map);
        tap(R.id.bt_create_event_next);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE); // asked here
        coverFromGallery(mScreen.findViewById(R.id.ib_create_event_submit_cover_add));
        // Waits until the wizard holds the cropped cover file, which means the crop result has
        // been handled.
        settle(() -> ActivityCreateEventTabs.sImageFile != null);
        tap(R.id.bt_create_event_next);
        // The screen finishing marks the end of the submit round trip.
        settle(() -> mScreen.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(mScreen).getResultCode());
        // The event id returned to the caller is the same string the server stores as the event's
        // access code.
        assertEquals("DEMO1", shadowOf(mScreen).getResultIntent().getStringExtra("event_id"));
        assertEquals("Image saved to the gallery", ShadowToast.getTextOfLatestToast());
        State.Event event = event("DEMO1");
        assertEquals("Garden Picnic", event.name);
        // The date picker's months are zero-based, so the 6 passed in pickDateTime is stored as
        // month 07.
        assertEquals("2027-07-03 19:45:00", event.date);
        assertEquals("Jaffa Port, Tel Aviv 32.053 34.7506", event.address + " " + event.lat + " " + event.lon);
        assertTrue(event.imageUrl, event.imageUrl.startsWith(StubServer.BASE + "/media/"));
    }

    @Test
    public void eachStepNamesTheFieldItMisses() throws Exception {
        openWizard();
        // With the name empty, the first step refuses to advance.
        tap(R.id.bt_create_event_next);
        assertEquals("Event name is required", ShadowToast.getTextOfLatestToast());
        type(R.id.et_create_event_event_name, "Garden Picnic");
        tap(R.id.bt_create_event_next);
        // The first tap moves to the second step and the second tap is refused there, because no
        // date is set yet.
        tap(R.id.bt_create_event_next);
        assertEquals("Date is required", ShadowToast.getTextOfLatestToast());
        pickDateTime(R.id.et_create_event_data_date, R.id.et_create_event_data_time);
        tap(R.id.bt_create_event_next);
        assertEquals("Location is required", ShadowToast.getTextOfLatestToast());
        // The wizard's position label shows that it stayed on step 2 of 3.
        assertEquals("2/3", ((TextView) mScreen.findViewById(R.id.tv_create_event_position)).getText().toString());
    }

    @Test
    public void aRefusedFinishClosesTheDialogAndTheWizardGoesOn() throws Exception {
        openWizard();
        type(R.id.et_create_event_event_name, "Garden Picnic");
        tap(R.id.bt_create_event_next);
        pickDateTime(R.id.et_create_event_data_date, R.id.et_create_event_data_time);
        // Typing without picking a suggestion leaves only an address, which later shows up
        // unchanged as the event's address.
        type(R.id.actv_location, "The old orchard");
        tap(R.id.bt_create_event_next);
        // PARTY1 already belongs to an event in the server's seed, so this code is refused.
        type(R.id.et_create_event_submit_code, "PARTY1");
        tap(R.id.bt_create_event_next);
        // Compares exact classes because ProgressDialog extends AlertDialog; an instanceof check
        // would also match the progress dialog.
        settle(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);

        assertEquals("This code is taken, please choose another one.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refusal must not leave a progress dialog showing behind the alert.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        type(R.id.et_create_event_submit_code, "PICNIC7");
        tap(R.id.bt_create_event_next);
        settle(() -> mScreen.isFinishing());
        assertEquals("PICNIC7", shadowOf(mScreen).getResultIntent().getStringExtra("event_id"));
        assertEquals("The old orchard", event("PICNIC7").address);
    }

    @Test
    public void savesTheEditedEventAndItsCover() throws Exception {
        // User 3 joins as a member rather than the admin, and the member's toolbar has just one
        // entry.
        ActivityEventMain member = EventTests.enter("3", "Omer", "PARTY1"); // not its admin: the grid toggle alone
        assertEquals(1, toolbarMenu(member.getWindow().getDecorView()).size());
        State.Event party = event("PARTY1");
        String oldCover = party.imageUrl;
        // openEdit enters as the admin, user 1, and keeps the event's current date.
        openEdit(party.date);
        type(R.id.et_edit_event_name, "Summer Party on the Beach");
        type(R.id.et_edit_event_description, "Bring a towel");
        pickDateTime(R.id.tv_edit_event_date, R.id.tv_edit_event_time);
        pickPlace("Hyde", R.id.map_edit_event_map);
        coverFromGallery(byText(mScreen.getWindow().getDecorView(), "Change cover"));
        // The cover is uploaded on its own, so the test waits for the server's image URL to change
        // before pressing Save.
        settle(() -> !oldCover.equals(party.imageUrl));
        byText(mScreen.getWindow().getDecorView(), "Save").performClick();
        settle(() -> mScreen.isFinishing());

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Summer Party on the Beach / Bring a towel / 2027-07-03 19:45:00",
                party.name + " / " + party.description + " / " + party.date);
        assertEquals("Hyde Park, London 51.5073 -0.1657", party.address + " " + party.lat + " " + party.lon);
        assertTrue(party.imageUrl, party.imageUrl.startsWith(StubServer.BASE + "/media/"));
    }

    @Test
    public void anEventSavedWithoutCoordinatesOpensAndTakesAPlace() throws Exception {
        State.Event party = event("PARTY1");
        // Clearing both coordinates makes openEdit wait for a map with no marker.
        party.lat = party.lon = "";
        openEdit(party.date);
        pickPlace("Hyde", R.id.map_edit_event_map);
        byText(mScreen.getWindow().getDecorView(), "Save").performClick();
        settle(() -> mScreen.isFinishing());
        assertEquals("51.5073 -0.1657", party.lat + " " + party.lon);
    }

    @Test
    public void aMissingDateStopsTheSave() throws Exception {
        // An empty date reaches the edit screen, and Save must stop at validation.
        openEdit("");
        type(R.id.et_edit_event_name, "Renamed");
        byText(mScreen.getWindow().getDecorView(), "Save").performClick();
        // Nothing changes that a test could wait on, so the looper just runs for a while.
        idleFor(300);

        assertEquals("Date is required", ShadowToast.getTextOfLatestToast());
        // No dialog at all means the save was refused before any progress was shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(mScreen.isFinishing());
        // The name stays at its seeded value, so nothing was sent to the server.
        assertEquals("Summer Party", event("PARTY1").name);
    }

    @Test
    public void aSaveThatCannotReachTheServerClosesItsProgress() throws Exception {
        openEdit(event("PARTY1").date);
        ((HttpServer) System.getProperties().remove("appyvent.stubserver")).stop(0); // the next start() opens a new one
        // Save now has no server to reach, so its request fails.
        byText(mScreen.getWindow().getDecorView(), "Save").performClick();
        // Waits for the error alert; the exact class check again skips the progress dialog.
        settle(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);

        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        assertFalse(mScreen.isFinishing());
    }

    @Test
    public void aCameraCoverOpensTheCameraOnceAndOutlivesTheProcess() throws Exception {
        // A camera feature and a media-store provider let the cover menu offer the camera, which
        // is entry 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(Start.PhoneMediaStore.class, MediaStore.AUTHORITY);
        openEdit(event("PARTY1").date);
        Intent camera = pickCover(byText(mScreen.getWindow().getDecorView(), "Change cover"), 0, MediaStore.ACTION_IMAGE_CAPTURE);

        // the phone ends the app while the camera is open; the camera writes its picture, and the screen comes back
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera by writing a picture at the output Uri the app gave it.
        png(new File(taken.getPath()));
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(mScreen, saved);
        // Clears the static so the rebuilt screen can only learn the Uri from the saved bundle.
        ActivityEditEvent.imageUri = null;
        ActivityEditEvent back = Robolectric.buildActivity(ActivityEditEvent.class, mScreen.getIntent()).setup(saved).get();
        // Delivers the camera's result to the rebuilt screen.
        back.onActivityResult(100, Activity.RESULT_OK, new Intent());

        Intent crop = shadowOf(back).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop input matching the camera output shows the Uri survived through the saved
        // state.
        assertEquals(taken, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    /** As the home's createEvent tab starts it. */
    private void openWizard() throws Exception {
        // Starts the wizard with the color extra its caller passes.
        mScreen = start(ActivityCreateEventTabs.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityCreateEventTabs.class).putExtra("event_color", "#906094"));
        // Waits until the first step's name field is in the view hierarchy.
        idleUntil(() -> mScreen.findViewById(R.id.et_create_event_event_name) != null);
    }

    /** As its admin reaches it: PARTY1's screen (the server's event, its date set to date), then the menu's entry. */
    private void openEdit(String date) throws Exception {
        // Sets the date on the server record before the event screen loads it.
        event("PARTY1").date = date;
        ActivityEventMain party = EventTests.enter("1", "Demo", "PARTY1");
        while (shadowOf(party).getNextStartedActivity() != null) ;
        Menu menu = toolbarMenu(party.getWindow().getDecorView());
        ((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
        assertEquals("Information", menu.getItem(1).getTitle());
        // Starts the edit screen with the intent the menu entry produced.
        mScreen = start(ActivityEditEvent.class, shadowOf(party).getNextStartedActivity());
        final ViewGroup map = mScreen.findViewById(R.id.map_edit_event_map);
        // Waits until the map shows one marker, or none when the event has no latitude.
        idleUntil(() -> map.getChildCount() == (event("PARTY1").lat.isEmpty() ? 0 : 1));
    }

    private void pickDateTime(int date, int time) throws Exception {
        tap(date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date and then the time, each confirmed with its dialog's positive button.
        datePicker.updateDate(2027, 6, 3);
        datePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        tap(time);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(19, 45);
        timePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Types, then taps the first suggestion; the map shows the place alone (markers: the map's children). */
    private void pickPlace(String text, int mapId) throws Exception {
        final AutoCompleteTextView field = mScreen.findViewById(R.id.actv_location);
        field.setText(text);
        // Suggestions come back from the server, so the wait lasts until the adapter holds at
        // least one.
        idleUntil(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        // Runs the looper so the shown drop-down can take the click.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup map = mScreen.findViewById(mapId);
        // Keeps the current marker, so the wait below can tell when a new one has replaced it.
        final View before = map.getChildAt(0);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        idleUntil(() -> map.getChildCount() == 1 && map.getChildAt(0) != before);
    }

    /** Cover menu, photo library, a picture, then the crop screen's result (a crop of it). */
    private void coverFromGallery(View button) throws Exception {
        // Cover menu entry 1 opens a chooser for the picture library.
        Intent chooser = pickCover(button, 1, Intent.ACTION_CHOOSER);
        // Answers the chooser with a picture written to the app's cache folder.
        shadowOf(mScreen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(
                RuntimeEnvironment.getApplication().getCacheDir(), "picked.png")))));
        Intent crop = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No real crop runs, so the cropped picture is written at the output Uri by the test
        // itself.
        png(new File(output.getPath()));
        shadowOf(mScreen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** Cover menu, entry n (allowed when the app asks); the one picker it opens. */
    private Intent pickCover(View button, int n, String action) {
        button.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(n);
        // Grants a pending request by answering the screen with a one-element array of zeros,
        // PERMISSION_GRANTED, for the first permission asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(mScreen).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(mScreen).grantPermissions(asked.requestedPermissions);
            mScreen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        }
        Intent picker = null;
        int pickers = 0;
        // Drains every started activity and counts those with the expected action, so a picker
        // opened twice fails the check below.
        for (Intent started; (started = shadowOf(mScreen).getNextStartedActivity()) != null; )
            if (action.equals(started.getAction())) {
                picker = started;
                pickers++;
            }
        assertEquals(1, pickers);
        return picker;
    }

    private static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file;
    }

    /**
     * Runs the main looper afterwards, so work the click posted runs before the next step.
     */
    private void tap(int id) {
        mScreen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) mScreen.findViewById(id)).setText(text);
    }

    /**
     * Finds the first view, depth first, whose text matches ignoring case, or returns null when
     * none does.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Searches the server's events by access code and returns null when none has it.
     */
    private static State.Event event(String code) {
        for (State.Event event : StubServer.state().events.values())
            if (event.accessCode.equals(code)) return event;
        return null;
    }

    /** Waits with the clock running, so delayed posts (Picasso's batches) come due. */
    private static void settle(final Callable<Boolean> done) throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.call();
        });
    }
}
