package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse SDK's Parse (see ParseInstallation for why Parse is a stand-in):
 * initialize loads the device's installation. The application calls it in onCreate.
 */
public class Parse {

    public static void initialize(Context context) {
        ParseInstallation.load(context.getApplicationContext());
    }
}
