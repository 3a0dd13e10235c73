/*
 * Shows a two-item chooser, gallery or camera, and starts the chosen one for a result. Whichever
 * answers, onActivityResult passes its Uri back under Const.INTENT_IMAGE_PATH and finishes.
 * Cancelling the chooser finishes at once without setting a result, which the caller receives as
 * RESULT_CANCELED.
 */
package com.mivono.appyvent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.afollestad.materialcamera.MaterialCamera;
import com.mivono.appyvent.R;

/**
 * Lets the user pick a picture from the gallery or take one with the camera, and returns it as a
 * Uri string under "image_path". Backing out returns RESULT_CANCELED.
 */
public class ActivityImageGalleryCamera extends Activity {

    /**
     * Request codes for the two sources; onActivityResult does not tell them apart, because both
     * return the image the same way.
     */
    private static final int GALLERY_RQ = 1;
    private static final int CAMERA_RQ = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chooser is shown only on first creation, so a screen recreated while the gallery or
        // camera is open does not offer it again.
        if (savedInstanceState == null) {
            showSourceDialog();
        }
    }

    private void showSourceDialog() {
        String[] sources = {getString(R.string.general_photo_library), getString(R.string.general_camera)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_picture)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into sources: 0 is the photo library, 1 is the
                        // camera.
                        if (which == 0) {
                            openGallery();
                        } else {
                            openCamera();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_RQ);
    }

    private void openCamera() {
        // Configures the camera for stills only: it opens in photo mode with video disallowed, and
        // saveDir gets the app's name.
        new MaterialCamera(this)
                .saveDir(getString(R.string.app_name))
                .primaryColor(Color.BLACK)
                .startCameraElseVideo(true)
                .isPhotoAllow(true)
                .isVideoAllow(false)
                .start(CAMERA_RQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the gallery and the camera both answer with the picture's Uri
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent result = new Intent();
            result.putExtra(Const.INTENT_IMAGE_PATH, data.getData().toString());
            setResult(RESULT_OK, result);
        }
        // Reached in every case; when setResult was skipped (cancelled, or no Uri), the caller
        // gets RESULT_CANCELED with no data.
        finish();
    }
}
