/*
 * Catches the Play Store install-referrer broadcast and saves an event name and code from it. The
 * referrer extra is split on "&". The value after av_eventname= is appended, then "&" plus the
 * value after av_code=, and the scan stops at the code. For "av_eventname=party&av_code=42" the
 * stored string is "party&42". A non-empty result is committed under key "av_referer" in its own
 * private preferences file.
 */
package com.mivono.appyvent.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && (TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER"))) {
            String referrer = "";
            try {
                String rawData = intent.getStringExtra("referrer");
                // A referrer with no "&" stores nothing; a missing extra throws here, and the
                // catch below leaves referrer empty, so nothing is stored then either.
                if(!rawData.contains("&")) {
                    return;
                } else {
                    String params[] = rawData.split("&");
                    for(String param : params) {
                        if(param.startsWith("av_eventname=")) {
                            referrer += param.substring("av_eventname=".length());
                            Log.i(ReferrerReceiver.class.getSimpleName(), param.substring("av_eventname=".length()));
                        }
                        if(param.startsWith("av_code=")) {
                            referrer += "&" + param.substring("av_code=".length());
                            Log.i(ReferrerReceiver.class.getSimpleName(), param.substring("av_code=".length()));
                            // Stopping at av_code means a name listed after it is never read:
                            // "av_code=42&av_eventname=party" stores "&42".
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (referrer.length() > 0) {
                SharedPreferences preferences = context.getSharedPreferences("com.mivono.appyvent.intent.action.AV_REFERER", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("av_referer", referrer);
                editor.commit();
            }
        }
    }
}
