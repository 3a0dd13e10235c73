package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric: it reaches no service and keeps the kits it was last given.
 */
public class Fabric {

    public static Kit[] sKits;

    public static void with(Context context, Kit... kits) {
        sKits = kits;
    }
}
