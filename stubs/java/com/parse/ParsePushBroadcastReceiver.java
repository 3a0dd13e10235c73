package com.parse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Stand-in for the Parse SDK's ParsePushBroadcastReceiver (see ParseInstallation for why Parse is
 * a stand-in). It dispatches the push broadcasts (the payload JSON in the extra "com.parse.Data")
 * to onPushReceive, onPushOpen and onPushDismiss. Its own hooks post and open nothing: the app's
 * receiver builds its notifications itself.
 */
public class ParsePushBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String ACTION_PUSH_DELETE = "com.parse.push.intent.DELETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_RECEIVE.equals(action)) {
            onPushReceive(context, intent);
        } else if (ACTION_PUSH_OPEN.equals(action)) {
            onPushOpen(context, intent);
        } else if (ACTION_PUSH_DELETE.equals(action)) {
            onPushDismiss(context, intent);
        }
    }

    protected void onPushReceive(Context context, Intent intent) {
    }

    protected void onPushOpen(Context context, Intent intent) {
    }

    protected void onPushDismiss(Context context, Intent intent) {
    }

    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return null;
    }

    protected int getSmallIconId(Context context, Intent intent) {
        return context.getApplicationInfo().icon;
    }

    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return null;
    }
}
