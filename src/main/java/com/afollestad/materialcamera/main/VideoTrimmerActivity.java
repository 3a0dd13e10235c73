/*
 * Shows a video trimmer for the Uri in the launching intent and returns the trimmed Uri to the
 * caller. The clip is limited to the intent's "length_limit" extra, or 5 when it is absent. On API
 * 21 and up, the status bar gets a darkened "primary_color" and the navigation bar gets the plain
 * color.
 */
package com.afollestad.materialcamera.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.afollestad.materialcamera.R;
import com.afollestad.materialcamera.util.CameraUtil;

import videotrimmer.K4LVideoTrimmer;
import videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrimmerActivity extends AppCompatActivity implements OnTrimVideoListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            actionBar.setTitle("Edit video");
        }

        K4LVideoTrimmer videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // All trimmer setup is skipped when R.id.timeLine is not found in the layout.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(getIntent().getIntExtra("length_limit", 5));
            videoTrimmer.setOnTrimVideoListener(this);
            Uri videoUri = getIntent().getData();
            videoTrimmer.setVideoURI(videoUri);
        }

        if(Build.VERSION.SDK_INT >= 21) {
            // A missing extra yields 0, which is still applied to both bars.
            int color = getIntent().getIntExtra("primary_color", 0);

            Window w = getWindow();
            w.setStatusBarColor(CameraUtil.darkenColor(color));
            w.setNavigationBarColor(color);
        }
    }

    @Override
    public void getResult(Uri contentUri) {
        // The incoming intent is returned with its data replaced by
        // the trimmed Uri.
        setResult(RESULT_OK,getIntent().setData(contentUri));
        finish();
    }

    @Override
    public void cancelAction() {
        finish();
    }
}
