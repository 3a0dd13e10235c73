package com.mivono.appyvent.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.afollestad.materialcamera.util.UtilsMedia;
import com.facebook.login.LoginManager;
import com.mivono.appyvent.Objects.network.common.ReceiveBase;
import com.mivono.appyvent.Objects.network.receive.ReceiveObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.home.ActivityUserPendingBanned;
import com.mivono.appyvent.welcome.ActivityWelcomeMain;
import com.parse.ParseInstallation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Static helpers shared by the whole app: dialogs, server errors, session, keyboard, text, dates,
 * colours, images and intents.
 */
public class Utils {

    /** The format of every date the server sends. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // the one progress dialog of the app
    private static ProgressDialog sProgressDialog;

    public interface KeyboardListener {
        void onKeyboardChangeState(boolean isKeyboardOpen);
    }

    /*
     * Dialogs / progress / errors
     */

    /**
     * Shows the app's single progress dialog; a dialog still showing from before is closed first.
     */
    public static void startProgressDialog(Context context, String message, boolean cancelable) {
        stopProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(message);
        sProgressDialog.setCancelable(cancelable);
        sProgressDialog.show();
    }

    /**
     * Closes the progress dialog. Harmless when none is showing or its activity is already gone.
     */
    public static void stopProgressDialog() {
        if (sProgressDialog != null) {
            try {
                if (sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window of a destroyed activity
                e.printStackTrace();
            }
            sProgressDialog = null;
        }
    }

    public static void showAlertView(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.general_ok, null)
                .show();
    }

    /**
     * Reports a failed reply: an HTTP error, no body, or response.status "error". A pending or
     * logged-out user gets the blocking screen, any other error an alert with the server's message.
     *
     * @return true when an error was reported (the progress dialog is then closed); false means
     * the body is there to be read
     */
    public static boolean handleServerErrorResponse(Activity activity, Response<? extends ReceiveBase> response) {
        ReceiveBase body = response.body();
        if (response.isSuccessful() && body != null
                && (body.response == null || !Const.SERVER_STATUS_ERROR.equals(body.response.status))) {
            return false;
        }

        stopProgressDialog();
        ReceiveObject receiveObject = body != null ? body.response : null;
        if (receiveObject != null && (Const.USER_STATUS_PENDING.equals(receiveObject.errorType)
                || Const.USER_STATUS_LOGOUT.equals(receiveObject.errorType))) {
            Intent intent = new Intent(activity, ActivityUserPendingBanned.class);
            intent.putExtra(Const.INTENT_SETTINGS, receiveObject);
            activity.startActivity(intent);
        } else {
            String message = (receiveObject == null || isEmpty(receiveObject.message))
                    ? activity.getString(R.string.general_error_default) : receiveObject.message;
            showAlertView(activity, activity.getString(R.string.general_error_title), message);
        }
        return true;
    }

    /**
     * The text for an error code of the v1 server ("code" of an error reply).
     */
    public static String getErrorCodeByName(Activity activity, String code) {
        int message;
        switch (code) {
            case "email_exists":
                message = R.string.error_email_exists;
                break;
            case "invalid_password":
                message = R.string.error_invalid_password;
                break;
            case "wrong_credentials":
                message = R.string.error_wrong_credentials;
                break;
            default:
                message = R.string.general_error_default;
                break;
        }
        return activity.getString(message);
    }

    /*
     * Session / Parse / app
     */

    /**
     * Forgets the logged-in user, signs out of Facebook and opens the welcome screen as a new task.
     * A sub-label stays (its welcome screen is shown) until the user leaves it on the home screen.
     */
    public static void logoutUser(Activity activity) {
        NDUser user = NDUser.getInstance(activity);
        user.setAutoLogin(0);
        user.setUserId("");
        user.setPassword("");
        user.setIsInEvent(Const.NOT_IN_EVENT_NUM);

        LoginManager.getInstance().logOut();

        Intent intent = new Intent(activity, ActivityWelcomeMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void setParseCountryAndLang() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("country", Locale.getDefault().getCountry());
        installation.put("language", Locale.getDefault().getLanguage());
        installation.saveInBackground();
    }

    public static void setParseEmailIdLabelDevice(Context context, String email, String userId) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("email", email);
        installation.put("userId", userId);
        installation.put("label", context.getString(R.string.label));
        installation.put("device", "android");
        installation.saveInBackground();
    }

    /**
     * Subscribes this device to the pushes of the event (its key is the channel).
     */
    public static void addEventToParse(String eventKey) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.addUnique("channels", eventKey);
        installation.saveInBackground();
    }

    /**
     * True while the app's process is in the foreground.
     */
    public static boolean isApplicationBroughtToForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The dialling prefix of the SIM's country (else the locale's) as R.array.coutries_id_array
     * writes it, or "" for a country not in the list.
     */
    public static String getPhonePrefix(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String region = tm != null ? tm.getSimCountryIso() : null;
        if (isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        String[] regions = activity.getResources().getStringArray(R.array.country_regions);
        String[] prefixes = activity.getResources().getStringArray(R.array.coutries_id_array);
        for (int i = 0; i < regions.length; i++) {
            if (regions[i].equalsIgnoreCase(region)) {
                return prefixes[i];
            }
        }
        return "";
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * Keyboard / layout / screen
     */

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Tells the listener when the soft keyboard opens or closes: open = it covers more than 15% of
     * the root view's height.
     */
    public static void addKeyboardListener(Activity activity, int rootViewId, final KeyboardListener listener) {
        final View rootView = activity.findViewById(rootViewId);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mIsOpen = false;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                boolean isOpen = screenHeight - r.bottom > screenHeight * 0.15;
                // only changes are reported, as the listener may change the layout itself
                if (isOpen != mIsOpen) {
                    mIsOpen = isOpen;
                    listener.onKeyboardChangeState(isOpen);
                }
            }
        });
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Colours the seek bar of a media controller (after setAnchorView) in the app colour.
     */
    public static void styleMediaController(Activity activity, View view) {
        if (view instanceof SeekBar) {
            int color = Color.parseColor(NDUser.getInstance(activity).getAppColorString());
            ((SeekBar) view).getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                styleMediaController(activity, group.getChildAt(i));
            }
        }
    }

    /*
     * Text / JSON
     */

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The value of key as a string, or the default when it is missing or null. */
    public static String checkObjectExist(JSONObject object, String key, String defaultValue) {
        return checkJsonKeyExist(object, key) ? object.optString(key) : defaultValue;
    }

    public static boolean checkBooleanExist(JSONObject object, String key, boolean defaultValue) {
        return checkJsonKeyExist(object, key) ? object.optBoolean(key, defaultValue) : defaultValue;
    }

    public static int checkIntExist(JSONObject object, String key, int defaultValue) {
        return checkJsonKeyExist(object, key) ? object.optInt(key, defaultValue) : defaultValue;
    }

    /** The array under key, or null. */
    public static JSONArray checkListExist(JSONObject object, String key) {
        return checkJsonKeyExist(object, key) ? object.optJSONArray(key) : null;
    }

    public static boolean checkJsonKeyExist(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    /** Undoes the Java escaping texts are posted with (StringEscapeUtils.escapeJava). */
    public static String convertUTF8EncodedStringToNormalString(String text) {
        return text == null ? null : StringEscapeUtils.unescapeJava(text);
    }

    public static String convertToUTF8EncodedString(String text) {
        return text == null ? null : StringEscapeUtils.escapeJava(text);
    }

    /*
     * Dates (the server's "yyyy-MM-dd HH:mm:ss"); a text that doesn't parse is shown as it came
     */

    private static Date parseServerDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(serverDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertDateToString(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /** "5 minutes ago" and the like. */
    public static String convertDateToTimePass(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate : DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The time part as "HH:mm", as TimePickerFragment writes it. */
    public static String getTimeFromDateObject(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate : new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** The date part in the long format DatePickerFragment writes. */
    public static String getDateFromDateObject(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate : DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    public static CharSequence getFractionText(String numerator, String denominator) {
        return numerator + "/" + denominator;
    }

    /*
     * Colours / drawables / images / files
     */

    /** Tints the drawable and returns the same instance. */
    public static Drawable setFilterColor(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /** Tints the image in a colour string ("#" optional); null or "" removes the tint. */
    public static void setFilterColor(ImageView imageView, String color) {
        if (isEmpty(color)) {
            imageView.clearColorFilter();
        } else {
            imageView.setColorFilter(Color.parseColor(color.startsWith("#") ? color : "#" + color),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static boolean isColorDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * The colour of a text-post background: its file name is the colour ("…/906094.png"). White
     * for any other link.
     */
    public static int getColorFromLink(String url) {
        if (url != null) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(0, dot);
            }
            if (name.matches("[0-9a-fA-F]{6}")) {
                return Color.parseColor("#" + name);
            }
        }
        return Color.WHITE;
    }

    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context, int cornerRadius, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static Drawable getDrawableFromAssets(Context context, String path) throws IOException {
        return Drawable.createFromStream(context.getAssets().open(path), null);
    }

    /** Writes the bitmap as a JPEG to a new file in the cache folder. */
    public static File convertBitmapToFile(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    public static Bitmap fileToBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The file path of a file: or content: Uri. Content without a file behind it is copied to the
     * cache folder.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }
        return UtilsMedia.saveFile(context, uri);
    }

    /** Saves the bitmap to the gallery and returns its Uri (null for no bitmap or a failed save). */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "image_" + System.currentTimeMillis(), null);
        return path == null ? null : Uri.parse(path);
    }

    /** A frame of the video, or a black picture when none can be read. */
    public static Bitmap getThumbnailVideo(String path) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return thumbnail != null ? thumbnail : Bitmap.createBitmap(512, 384, Bitmap.Config.RGB_565);
    }

    /** The app's folder in the shared pictures folder, created if needed. */
    public static File createFolders(String name) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        folder.mkdirs();
        return folder;
    }

    /*
     * Intents
     */

    public static void openURL(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shows the page in the app's web screen. */
    public static void openWebDialog(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, ActivityWebView.class);
        intent.putExtra(Const.INTENT_WEB_URL, url);
        intent.putExtra(Const.INTENT_WEB_TITLE, title);
        activity.startActivity(intent);
    }

    public static void sendEmail(Activity activity, String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!isEmpty(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        activity.startActivity(intent);
    }

    public static void makeCall(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Shares the text through the app the user picks, or through packageName when one is given.
     */
    public static void shareOn(Context context, String packageName, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.general_share_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * A full-screen picture: the thumbnail first, then the full image over it. A tap closes it.
     */
    public static void showImageDialog(Activity activity, String thumbUrl, final String imageUrl) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        final Picasso picasso = Picasso.with(activity);
        picasso.load(thumbUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                picasso.load(imageUrl).noPlaceholder().into(imageView);
            }

            @Override
            public void onError() {
                picasso.load(imageUrl).into(imageView);
            }
        });
        dialog.show();
    }
}
