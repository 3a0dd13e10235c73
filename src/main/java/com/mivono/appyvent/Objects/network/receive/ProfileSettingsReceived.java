/*
 * Carries a profile and its settings together in data.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ProfileObject;
import com.mivono.appyvent.Objects.network.common.ReceiveBase;
import com.mivono.appyvent.Objects.network.common.SettingsObject;

public class ProfileSettingsReceived extends ReceiveBase {

    public class ProfileSettingsBase {
        /**
         * profile and settings start as fresh objects, but data itself has no initializer and
         * stays null until it is assigned.
         */
        public ProfileObject profile = new ProfileObject();
        public SettingsObject settings = new SettingsObject();
    }

    public ProfileSettingsBase data;
}
