/*
 * Request object holding one access code in a nested postData. The constructor creates postData,
 * so it is non-null right after construction.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class JoinEvent extends SendBase {

    public JoinEvent(Context context) {
        super(context);
        postData = new AdditionalData();
    }

    public AdditionalData postData;
    public class AdditionalData {
        public String accessCode;
    }
}
