package com.mivono.appyvent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import com.mivono.appyvent.stubserver.StubServer;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the tests share: the stand-in server, reset to its seed before each test, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHost {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /** The app keeps its one progress dialog in a static field: it closes with the test that opened it. */
    @After
    public void closeProgressDialog() {
        com.mivono.appyvent.utils.Utils.stopProgressDialog();
    }

    /** Runs the main looper (where network callbacks land) until done is true; fails after 10 s. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while: for answers that change nothing a test can wait on. */
    protected static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The menu of the screen's action bar (a support Toolbar), or null. */
    public static Menu toolbarMenu(View v) {
        if (v instanceof Toolbar) return ((Toolbar) v).getMenu();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Menu found = toolbarMenu(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
