/*
 * Request object carrying two date strings, recruitmentDate and birthday, in a nested holder. The
 * constructor creates the holder, so callers can set both strings right away.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class AdditionalDataSave extends SendBase {
    public AdditionalData additionalData;

    public AdditionalDataSave(Context context) {
        super(context);
        additionalData = new AdditionalData();
    }

    public class AdditionalData {
        public String recruitmentDate;
        public String birthday;
    }
}
