/*
 * Scans QR codes with the camera and returns an event code to the calling activity. The camera
 * starts on resume only once the CAMERA permission is held, otherwise after the permission
 * callback grants it, and stops on pause. Each scan result goes through parseQrCode, which
 * extracts a code from known link forms; a non-empty code is returned under event_id with
 * RESULT_OK and the scanner closes. With qr_only_event false, other web links open in
 * ActivityWebView and plain text is shown in an alert; otherwise unknown codes raise an error
 * alert.
 */
package com.mivono.appyvent.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.ActivityWebView;
import com.mivono.appyvent.utils.Utils;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import java.util.regex.Pattern;

public class ActivityScanCode extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    /**
     * Request code sent with the CAMERA request and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION = 10;
    private ZBarScannerView mScannerView;
    /**
     * Defaults to true when the extra is absent; then anything that is not an event link is
     * rejected with an error alert.
     */
    private boolean onlyEvent;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        onlyEvent = getIntent().getBooleanExtra("qr_only_event", true);

        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the camera restarts after each pause, but only through the
        // permission check below.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.

        String[] permissions = {Manifest.permission.CAMERA};
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION);

        } else {

            startCameraScanner();

        }


    }

    private void startCameraScanner() {
        mScannerView.startCamera();         // Start camera on resume
    }


    /**
     * Below Android M there are no runtime permissions, so this returns true; it also returns true
     * when context or permissions is null, and false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION:
                // Only CAMERA is requested, so the first result is the one that matters. A denial
                // (or a cancelled request, whose results are empty) shows a toast and closes the
                // scanner with no result.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.general_request_camera_permission), Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    startCameraScanner();
                }
                break;
        }

    }

    @Override
    public void handleResult(Result rawResult) {
        // Every scan shows its raw contents, before any parsing.
        Toast.makeText(this, "Contents = " + rawResult.getContents(), Toast.LENGTH_SHORT).show();

        // The preview is resumed before parsing, so scanning continues when the result is not
        // accepted; an accepted code ends the screen through finish().
        mScannerView.resumeCameraPreview(this);      // Resume camera

        String eventCode = parseQrCode(rawResult.getContents());

        // An empty code means no event was found; any alert or web view was already started inside
        // parseQrCode.
        if (!"".equals(eventCode)) {
            // return event code result to activity that called to this activity
            Intent intent = new Intent();
            intent.putExtra("event_id", eventCode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();                   // Stop camera on pause
    }


    /**
     * Tries the known link forms in a fixed order and the first match wins; returns the event
     * code, or an empty string for null input and for every non-event case.
     */
    private String parseQrCode(String qrCode) {
        String ret = "";// default

        if (qrCode == null) {
            ret = "";
        } else {
            // Event code is either a path after a known prefix or a sub domain of a known domain
            String httpEventPrefix = "http://alpha.example/e/";
            String httpGetPrefix = "http://alpha.example/get/";
            String httpsEventPrefix = "https://alpha.example/e/";
            String httpsGetPrefix = "https://alpha.example/get/";
            String primaryDomain = ".alpha.example";
            String secondaryDomain = ".beta.example";
            String shortHttpPrefix = "http://gamma.example/";
            String shortHttpsPrefix = "https://gamma.example/";
            String shortComHttpPrefix = "http://delta.example/";
            String shortComHttpsPrefix = "https://delta.example/";


            // The http form of each prefix is tried before the https form; an https link does not
            // contain the http text, so each link matches its own prefix. replaceAll removes every
            // case-insensitive occurrence and Pattern.quote makes the dots literal, so the https
            // event prefix followed by abc yields abc.
            if (qrCode.toLowerCase().contains(httpEventPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(httpEventPrefix), "");

            } else if (qrCode.toLowerCase().contains(httpGetPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(httpGetPrefix), "");

            } else if (qrCode.toLowerCase().contains(httpsEventPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(httpsEventPrefix), "");

            } else if (qrCode.toLowerCase().contains(httpsGetPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(httpsGetPrefix), "");

            } else if (qrCode.toLowerCase().contains(primaryDomain.toLowerCase())) {
                // For a sub domain link the text before the domain is kept and its scheme removed:
                // https, then abc, then the primary domain and any path yields abc.
                int pos = qrCode.toLowerCase().indexOf(primaryDomain);
                ret = qrCode.substring(0, pos);

                if (ret.toLowerCase().contains("https://")) {
                    ret = ret.replaceAll("(?i)https://", "");

                } else if (ret.toLowerCase().contains("http://")) {
                    ret = ret.replaceAll("(?i)http://", "");
                }

            } else if (qrCode.toLowerCase().contains(secondaryDomain.toLowerCase())) {
                // Same handling for the secondary domain, reached only when no earlier form
                // matched.
                int pos = qrCode.toLowerCase().indexOf(secondaryDomain);
                ret = qrCode.substring(0, pos);

                if (ret.toLowerCase().contains("https://")) {
                    ret = ret.replaceAll("(?i)https://", "");

                } else if (ret.toLowerCase().contains("http://")) {
                    ret = ret.replaceAll("(?i)http://", "");
                }

            } else if (qrCode.toLowerCase().contains(shortHttpPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(shortHttpPrefix), "");

            } else if (qrCode.toLowerCase().contains(shortHttpsPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(shortHttpsPrefix), "");

            }else if (qrCode.toLowerCase().contains(shortComHttpPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(shortComHttpPrefix), "");

            } else if (qrCode.toLowerCase().contains(shortComHttpsPrefix.toLowerCase())) {
                ret = qrCode.replaceAll("(?i)" + Pattern.quote(shortComHttpsPrefix), "");

            } else if (!onlyEvent && URLUtil.isValidUrl(qrCode)) {
                Intent intent = new Intent(this, ActivityWebView.class);
                intent.putExtra("web_url", qrCode);
                intent.putExtra("web_title", getString(R.string.info_website_title));
                startActivity(intent);
                finish();

            } else if (!onlyEvent) {
                Utils.showAlertView(this, "", qrCode);
                ret = "";

            } else {
                Utils.showAlertView(this, getResources().getString(R.string.general_error_title), getResources().getString(R.string.general_scan_code_err));
                ret = "";
            }

        }

        return ret;

    }
}
