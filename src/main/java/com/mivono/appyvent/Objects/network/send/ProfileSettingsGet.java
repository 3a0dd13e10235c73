/*
 * Request object that adds only an eventKey field, which stays null until a caller sets it.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class ProfileSettingsGet extends SendBase {
    public String eventKey;

    public ProfileSettingsGet(Context context) {
        super(context);
    }
}
