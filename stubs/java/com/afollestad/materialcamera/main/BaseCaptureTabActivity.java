package com.afollestad.materialcamera.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialcamera.R;
import com.afollestad.materialcamera.internal.BaseCaptureInterface;
import com.afollestad.materialcamera.internal.ProfileTabsPagerAdapter;
import com.afollestad.materialcamera.util.UtilsMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Device stand-in for the capture activity of the app's copy of the material-camera library,
 * started by MaterialCamera.start(). Tabs gallery, camera (if "photo_allow") and video (if
 * "video_allow"); the camera tab comes first when "start_camera_else_video", else the video tab.
 * The camera tabs take their picture or video from the file named by the system property
 * "appyvent.camera.file"; the gallery tab from the picker's answer to LOAD_IMAGE (a picked video
 * goes through VideoTrimmerActivity first).
 * Result: RESULT_OK, data = file: Uri of the copy in the folder "save_dir" under the external
 * storage, type "photo" or "movie".
 */
public class BaseCaptureTabActivity extends AppCompatActivity implements BaseCaptureInterface {
    private static final int TRIM_VIDEO = 124;
    private ViewPager mcam_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcam_activity_capture);

        ArrayList<String> profiles = new ArrayList<>();
        profiles.add(getString(R.string.gallery));
        if (isPhotoAllow()) {
            profiles.add(getString(R.string.camera));
        }
        if (isVideoAllow()) {
            profiles.add(getString(R.string.video));
        }

        mcam_pager = (ViewPager) findViewById(R.id.mcam_pager);
        mcam_pager.setAdapter(new ProfileTabsPagerAdapter(getFragmentManager(), this, profiles.toArray(new String[profiles.size()])));
        // The video tab is the last one, the camera tab (when allowed) the second.
        boolean camera = getIntent().getBooleanExtra("start_camera_else_video", true);
        mcam_pager.setCurrentItem(camera && isPhotoAllow() ? 1 : profiles.size() - 1);
    }

    @Override
    public boolean isPhotoAllow() {
        return getIntent().getBooleanExtra("photo_allow", true);
    }

    @Override
    public boolean isVideoAllow() {
        return getIntent().getBooleanExtra("video_allow", true);
    }

    public void setPage(int page) {
        mcam_pager.setCurrentItem(page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == GalleryFragment.LOAD_IMAGE) {
            Uri uri = data.getData();
            String type = getContentResolver().getType(uri);
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(uri.getPath());
            }
            if (type != null && type.startsWith("video/")) {
                // The trimmer gets the builder's extras ("length_limit", "primary_color").
                Intent intent = new Intent(this, VideoTrimmerActivity.class).putExtras(getIntent());
                intent.setData(Uri.fromFile(new File(UtilsMedia.saveFile(this, uri))));
                startActivityForResult(intent, TRIM_VIDEO);
            } else {
                useMedia(uri, false);
            }
        } else if (requestCode == TRIM_VIDEO) {
            useMedia(data.getData(), true);
        }
    }

    @Override
    public void useMedia(Uri uri, boolean video) {
        File dir = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("save_dir"));
        dir.mkdirs();
        File file = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        setResult(RESULT_OK, new Intent().setDataAndType(Uri.fromFile(file), video ? "movie" : "photo"));
        finish();
    }
}
