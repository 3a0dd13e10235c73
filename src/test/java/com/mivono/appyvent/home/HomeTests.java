package com.mivono.appyvent.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivono.appyvent.AppHost;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.utils.NDUser;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the home tests share: the seed's demo user as the log-in screen leaves them, the home it opens, what it starts. */
public abstract class HomeTests extends AppHost {

    public static void logIn() {
        NDUser user = NDUser.getInstance(RuntimeEnvironment.getApplication());
        user.setAutoLogin(1);
        user.setUserId("1");
        user.setUsername("demo@appyvent.test");
        user.setFirstName("Demo");
        user.setLastName("User");
        user.setAppColor("#906094");
    }

    /** The home as the launcher (or a link, or a push) opens it, once setup/appLaunch has drawn its tab bar. */
    public static ActivityHomeMain home(Intent intent) throws Exception {
        final ActivityHomeMain home = start(ActivityHomeMain.class, intent);
        idleUntil(() -> tabs(home) != null);
        return home;
    }

    public static ActivityHomeMain home() throws Exception {
        return home(new Intent(RuntimeEnvironment.getApplication(), ActivityHomeMain.class));
    }

    public static ListAdapter tabs(ActivityHomeMain home) {
        return ((TwoWayView) home.findViewById(R.id.twv_tab_home)).getAdapter();
    }

    public static void tab(ActivityHomeMain home, int position) {
        TwoWayView bar = (TwoWayView) home.findViewById(R.id.twv_tab_home);
        bar.performItemClick(null, position, bar.getItemIdAtPosition(position));
    }

    /** The next activity the app starts (from this activity or from the application), once it is started. */
    public static Intent started(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            if (next[0] == null) next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Asserts the app opened the event with this code, as a join does. */
    public static void assertEntered(Activity activity, String code) throws Exception {
        Intent next = started(activity);
        assertEquals(ActivityEventMain.class.getName(), next.getComponent().getClassName());
        assertEquals(code, ((EventData) next.getSerializableExtra("event_data")).eventAccessCode);
    }

    /** A picture of a QR code holding the text, for the scanner stand-in to see. */
    public static String qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        return png(image);
    }

    /** A picture of a QR code the app shows (its bitmap), for the scanner stand-in to see. */
    public static String qr(Bitmap shown) throws Exception {
        BufferedImage image = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < shown.getHeight(); y++)
            for (int x = 0; x < shown.getWidth(); x++)
                image.setRGB(x, y, shown.getPixel(x, y) & 0xffffff);
        return png(image);
    }

    private static String png(BufferedImage image) throws Exception {
        File file = File.createTempFile("qr-code", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The user opens the home's tab at position and leaves the home before the tab's answer comes. */
    public static void leaveBeforeTheAnswer(int position) throws Exception {
        logIn();
        ActivityController<ActivityHomeMain> home = Robolectric.buildActivity(ActivityHomeMain.class).setup();
        idleUntil(() -> tabs(home.get()) != null);
        tab(home.get(), position);
        home.pause().stop().destroy();
        idleFor(1000);
    }
}
