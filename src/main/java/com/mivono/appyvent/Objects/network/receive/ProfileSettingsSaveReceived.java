/*
 * Carries the save reply: a url and whether the phone changed.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

public class ProfileSettingsSaveReceived extends ReceiveBase {

    public class ProfileSettingsSave {
        public String url;
        /**
         * This is a boxed Boolean, so it can be null, and unboxing a null throws
         * NullPointerException.
         */
        public Boolean phoneChanged;
    }

    public ProfileSettingsSave data;
}
