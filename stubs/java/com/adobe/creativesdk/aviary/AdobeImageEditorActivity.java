package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Adobe image editor's screen: it applies no effect. It writes the image it was
 * given to the output path as a JPEG at the asked quality and returns at once with
 * "bitmap-changed" true; an image it can't read or write cancels.
 */
public class AdobeImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri output = getIntent().getParcelableExtra(AdobeImageIntent.EXTRA_OUTPUT);
        int quality = getIntent().getIntExtra(AdobeImageIntent.EXTRA_OUTPUT_QUALITY, 90);
        // Decoded whole before writing, so the output may be the input file itself.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
        } else {
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                setResult(RESULT_OK, new Intent().putExtra("bitmap-changed", true));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
