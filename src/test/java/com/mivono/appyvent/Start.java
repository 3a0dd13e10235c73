package com.mivono.appyvent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.mivono.appyvent.stubserver.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The start: runs the app as a phone would, with Robolectric as its host. Starts the stand-in server, launches the
 * manifest's MAIN/LAUNCHER activity, follows every activity the app starts (and hands results back), prints each
 * screen's visible views and writes screenshots to <build folder>/screenshots/NN-Activity.png.
 * Steps, run in order on the screen in front (-Dsteps="step;step;..."):
 *   tap:ID (or the text a button shows; for type, a field's hint)  item:ID:N (row N of a list or of a text field's suggestions, entry N of a spinner, page N of a pager)  type:ID:TEXT (datePicker:Y-M-D, timePicker:H:MM in their dialogs)  menu:ID (or an entry's title)  back  dialog:positive|negative|N (item N of a list dialog)  wait  sms:ID[:CODE] (the SMS code, or CODE)
 *   signin:facebook|twitter|linkedin:NAME (who the sign-in stand-ins answer with)  camera:FILE (what the camera stand-in takes)  scan:FILE (what the QR scanner sees)  push:JSON (a push arrives)
 *   link:URL (an invite link, as a browser hands it on)  away (the user leaves the app)  notification (tap the newest notification)
 *   referrer:TEXT (the install-referrer broadcast)  scroll:ID:N (bring row N into view)  pick:FILE (answer the last picker with FILE)
 *   allow (grant the permissions the app asked for last)  hold:ID:N (long-press row N of a list)
 * Run: mvn -q test -Dtest=Start -Dsteps="..."  (not matched by Surefire's default includes)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Intent> mStartIntents = new ArrayList<>();
    private int mShots;
    private Intent mOutside;
    private boolean mFresh;
    private final List<Intent> mPending = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true); // the phone has a camera
        org.robolectric.Robolectric.setupContentProvider(PhoneMediaStore.class, android.provider.MediaStore.AUTHORITY);
        open(new Intent(launch).setClassName(app.getPackageName(), found.get(0).activityInfo.name));
        settle();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println(">>> " + step);
            mFresh = false;
            run(step.trim().split(":", 3));
            settle();
        }
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    private View view(String id) {
        int res = top().getResources().getIdentifier(id, "id", top().getPackageName());
        View v = onScreen(top().getWindow().getDecorView(), res);
        if (v == null) v = top().getWindow().getDecorView().findViewById(res);
        if (v == null) v = top().getWindow().getDecorView().findViewById(top().getResources().getIdentifier(id, "id", "android")); // framework SearchView
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null && d.isShowing()) v = d.findViewById(res);
        if (v == null && d != null && d.isShowing()) v = d.findViewById(top().getResources().getIdentifier(id, "id", "android")); // framework dialogs (context menus)
        if (v == null) v = byText(top().getWindow().getDecorView(), id);
        if (v == null) throw new AssertionError("no view #" + id + " on " + top().getClass().getSimpleName());
        return v;
    }

    /** The view with the id that is on screen (not one on a pager's page beside the shown one). */
    private static View onScreen(View v, int id) {
        if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** A view found by the text it shows, for buttons that have no id. */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.support.design.widget.TextInputLayout && text.contentEquals(((android.support.design.widget.TextInputLayout) v).getHint()))
            return ((android.support.design.widget.TextInputLayout) v).getEditText(); // a field by its hint
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void run(String[] s) throws Exception {
        switch (s[0]) {
            case "tap": view(s[1]).performClick(); break;
            case "type": {
                View v = view(s[1]);
                if (v instanceof android.widget.SearchView) ((android.widget.SearchView) v).setQuery(s.length > 2 ? s[2] : "", false);
                else if (v instanceof android.widget.DatePicker) { // type:datePicker:2027-6-12 in a date dialog
                    String[] d = s[2].split("-");
                    ((android.widget.DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                } else if (v instanceof android.widget.TimePicker) { // type:timePicker:20:30 in a time dialog
                    ((android.widget.TimePicker) v).setHour(Integer.parseInt(s[2].split(":")[0]));
                    ((android.widget.TimePicker) v).setMinute(Integer.parseInt(s[2].split(":")[1]));
                }
                else ((EditText) v).setText(s.length > 2 ? s[2] : "");
                break;
            }
            case "item": {
                View v = view(s[1]);
                int n = Integer.parseInt(s[2]);
                if (v instanceof StickyListHeadersListView) v = ((StickyListHeadersListView) v).getWrappedList();
                if (v instanceof android.support.v4.view.ViewPager) {
                    ((android.support.v4.view.ViewPager) v).setCurrentItem(n);
                } else if (v instanceof android.widget.Spinner) { // a finger opens it, then picks entry n
                    v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
                    v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
                    ((android.widget.Spinner) v).setSelection(n);
                } else if (v instanceof android.widget.AutoCompleteTextView) { // a finger taps suggestion N
                    ((android.widget.AutoCompleteTextView) v).showDropDown();
                    shadowOf(Looper.getMainLooper()).idle();
                    org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(n);
                } else if (v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    // as a list's tap does: a row that can't be picked takes no click
                    if (((android.widget.ListAdapter) list.getAdapter()).isEnabled(n))
                        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                } else {
                    ((RecyclerView) v).findViewHolderForAdapterPosition(n).itemView.performClick();
                }
                break;
            }
            case "menu": { // menu:ID (or an entry's title) as the action bar's menu runs it; menu:home is the up button
                int res = top().getResources().getIdentifier(s[1], "id", top().getPackageName());
                android.view.Menu menu = AppHost.toolbarMenu(top().getWindow().getDecorView());
                android.view.MenuItem entry = null;
                for (int i = 0; menu != null && i < menu.size(); i++)
                    if ((res != 0 && menu.getItem(i).getItemId() == res) || s[1].contentEquals(menu.getItem(i).getTitle())) entry = menu.getItem(i);
                if (entry != null) ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(entry, 0);
                else top().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(s[1].equals("home") ? android.R.id.home : res));
                break;
            }
            case "back": top().onBackPressed(); break;
            case "hold": { // hold:ID:N long-presses row N of a list
                AdapterView<?> list = (AdapterView<?>) view(s[1]);
                int n = Integer.parseInt(s[2]);
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                break;
            }
            case "allow": { // the user allows the permissions the app asked for last
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                shadowOf(top()).grantPermissions(asked.requestedPermissions);
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                break;
            }
            case "dialog": if (s[1].matches("\\d+")) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Integer.parseInt(s[1]));
                    else ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(s[1].equals("positive") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick(); break;
            case "sms": { // sms:ID[:CODE] types CODE, else the code the server sent by SMS, into a pin entry
                String code = s.length > 2 ? s[2] : null;
                for (com.mivono.appyvent.stubserver.State.User u : StubServer.state().users.values()) if (code == null) code = u.pendingCode;
                ((me.philio.pinentry.PinEntryView) view(s[1])).setText(code);
                break;
            }
            case "camera": System.setProperty("appyvent.camera.file", s[1]); break;
            case "signin": { // signin:facebook|twitter|linkedin:NAME (who the sign-in stand-in answers with)
                String[] n = (s[2] + " x").split(" ");
                com.facebook.login.LoginManager.setUser(s[1].equals("facebook") ? n[0].toLowerCase() + "-fb" : null, n[0], n[1], n[0].toLowerCase() + "@facebook.test", "", "");
                com.twitter.sdk.android.core.identity.TwitterAuthClient.setUserName(s[1].equals("twitter") ? s[2] : null);
                com.mivono.appyvent.Objects.network.receive.LinkedInProfile li = new com.mivono.appyvent.Objects.network.receive.LinkedInProfile();
                li.publicProfileUrl = "https://www.linkedin.com/in/" + n[0].toLowerCase();
                li.headline = s[2];
                com.mivono.appyvent.utils.ActivityLinkedIn.setProfile(s[1].equals("linkedin") ? li : null);
                break;
            }
            case "scan": System.setProperty("appyvent.scanner.file", s[1]); break;
            case "scroll": { // scroll:ID:N brings row N of a list into view
                View v = view(s[1]);
                if (v instanceof RecyclerView) ((RecyclerView) v).scrollToPosition(Integer.parseInt(s[2]));
                else ((AdapterView<?>) v).setSelection(Integer.parseInt(s[2]));
                break;
            }
            case "pick": // pick:FILE answers the last picker the app opened (gallery, files, the phone's camera) with FILE
                if (mOutside.hasExtra(android.provider.MediaStore.EXTRA_OUTPUT)) java.nio.file.Files.copy(new File(s[1]).toPath(),
                        new File(((android.net.Uri) mOutside.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                shadowOf(top()).receiveResult(mOutside, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(s[1]))));
                break;
            case "push": top().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                    .setPackage(top().getPackageName()).putExtra("com.parse.Data", s[1] + (s.length > 2 ? ":" + s[2] : ""))); break;
            case "wait": Thread.sleep(2000); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); break;
            case "link": { // as a phone's browser hands it on: to the activity whose intent-filter takes it
                Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(s[1] + ":" + s[2])).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo taker = top().getPackageManager().resolveActivity(view, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                open(view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name));
                break;
            }
            case "away": front(false); break;
            case "notification": {
                front(true);
                List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            }
            case "referrer": top().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(top().getPackageName()).putExtra("referrer", s[1])); break;
            default: throw new AssertionError("unknown step " + s[0]);
        }
    }

    /**
     * The phone's media store, for the one call the host lacks: a camera intent's file: output is scanned (the app
     * targets below Android 11); here the scanned file's Uri is the file's own.
     */
    public static class PhoneMediaStore extends android.content.ContentProvider {
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Whether the app's process is in the foreground (while the user is in it) or in the background. */
    private static void front(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
    }

    /** Lets the network answer and the main looper run, then follows what the app started or finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 40; round++) {
            for (int i = 0; i < 10; i++) {
                // the clock moves with the real time, so delayed posts (Picasso's batches) come due
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            List<Intent> fresh = new ArrayList<>(); // Robolectric hands the newest start first: they open in the order made
            for (Intent i; (i = shadowOf(top()).getNextStartedActivity()) != null
                    || (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) fresh.add(0, i);
            mPending.addAll(fresh);
            Intent next = mPending.isEmpty() ? null : mPending.remove(0);
            if (next != null && next.getComponent() != null) {
                open(next);
                continue;
            }
            if (next != null) System.out.println("intent (outside the app): " + (mOutside = next));
            if (top().isFinishing() && mStack.size() > 1) {
                Activity done = top();
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                Intent started = mStartIntents.remove(mStartIntents.size() - 1);
                shadowOf(top()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                mStack.get(mStack.size() - 1).resume();
                show();
                continue;
            }
            break;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("toast: " + toast);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("dialog:");
            dump(d.getWindow().getDecorView(), 1, new StringBuilder(), true);
        }
        if (!mFresh) show();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + intent);
        if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause();
        mStack.add(Robolectric.buildActivity(cls, intent).setup());
        mStartIntents.add(intent);
        show();
        mFresh = true;
    }

    private void show() throws Exception {
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getName() + " title=\"" + activity.getTitle() + "\"\n");
        dump(root, 0, out, false);
        System.out.print(out);
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(String.format("%s/%02d-%s.png", System.getProperty("screenshots.dir", "target/screenshots"), ++mShots, activity.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void dump(View v, int depth, StringBuilder out, boolean print) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = v instanceof EditText ? " text=\"" + ((EditText) v).getText() + "\" hint=\"" + ((EditText) v).getHint() + "\""
                : v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        boolean shown = !id.isEmpty() || !text.isEmpty();
        if (shown) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), shown ? depth + 1 : depth, out, false);
        }
        if (print) System.out.print(out);
    }
}
