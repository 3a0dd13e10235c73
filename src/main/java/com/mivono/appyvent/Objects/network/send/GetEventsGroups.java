/*
 * Request object whose nested postData holds one type string. The constructor creates postData, so
 * callers only need to set type.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class GetEventsGroups extends SendBase {
    public AdditionalData postData;

    public GetEventsGroups(Context context) {
        super(context);
        postData = new AdditionalData();
    }

    public class AdditionalData {
        public String type;
    }

    /**
     * These are the values meant for postData.type, but nothing in this class checks that type
     * holds one of them.
     */
    public static final String TYPE_EVENTS = "events";
    public static final String TYPE_GROUPS = "groups";
}
