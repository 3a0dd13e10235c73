/*
 * Push notification payload of twelve string fields. It is serializable and has no base class.
 */
package com.mivono.appyvent.Objects.network.receive;

import java.io.Serializable;

public class PushObject implements Serializable {

    private static final long serialVersionUID = 44L;

    public String alert, title, sound, push_type, event_key, event_code, themeColor, parsePushId,
            event_id, push_hash, item_id, url;
}
