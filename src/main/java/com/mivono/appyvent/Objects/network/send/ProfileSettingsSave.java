/*
 * Request object that gathers settings, profile, an eventKey and an optional event edit. The
 * constructor creates settings and profile so callers can fill them in place. eventKey and event
 * stay null until set.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.common.ProfileObject;
import com.mivono.appyvent.Objects.network.common.SendBase;
import com.mivono.appyvent.Objects.network.common.SettingsObject;

public class ProfileSettingsSave extends SendBase {
    public SettingsObject settings;
    public ProfileObject profile;
    public String eventKey;
    /**
     * The edit of event eventKey (name, description, date, address, coordinates); null otherwise.
     */
    public EventData event;


    public ProfileSettingsSave(Context context) {
        super(context);
        settings = new SettingsObject();
        profile = new ProfileObject();
    }
}
