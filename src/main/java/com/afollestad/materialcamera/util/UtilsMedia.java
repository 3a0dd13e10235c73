/*
 * Copies the content behind a Uri into a fixed cache file and returns its path. Also probes
 * whether the legacy camera can be opened right now.
 */
package com.afollestad.materialcamera.util;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsMedia {
    /**
     * Each call overwrites cacheDir/temp.mp4, replacing the file from any earlier call. Open and
     * copy failures are printed rather than thrown, and the path is still returned, so the file
     * may be partial or empty.
     */
    public static String saveFile(Context context , Uri uri ) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        File destinationFile;
        try {
            destinationFile = new File(context.getCacheDir(), "temp.mp4");

            OutputStream out = null;
            try {
                out = new FileOutputStream(destinationFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[4096];
            int len;
            try {
                try {
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    // Ensure that the OutputStream is closed even if there's an exception.
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return destinationFile.getPath();
    }

    /**
     * Returns true only when Camera.open() throws a RuntimeException. A successful open is
     * released at once and gives false. On a device with no back-facing camera, open returns null
     * and the result is false.
     */
    public static boolean isCameraUsebyApp() {
        Camera camera = null;

        boolean isCameraOpen = false;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // is in use already
            isCameraOpen = true;
        } finally {
            if (camera != null) {
                camera.release();
                isCameraOpen = false;
            }
        }

        return isCameraOpen;
    }

}
