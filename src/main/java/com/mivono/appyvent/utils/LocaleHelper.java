package com.mivono.appyvent.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's language: the one the user chose in the settings (kept in NDUser), else the device's.
 */
public class LocaleHelper {

    /** A language code such as "en" or "iw". */
    public static String getLanguage(Context context) {
        String language = NDUser.getInstance(context).getLanguage();
        return TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    /** Keeps the language and applies it to the app's resources. */
    public static void setLocale(Context context, String language) {
        NDUser.getInstance(context).setLanguage(language);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
