/*
 * Carries one media item in data. ItemData lists much the same fields as EventFeedContent but is a
 * separate inner type. All its values, width and height included, are strings.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

public class ItemDataReceived extends ReceiveBase {

    public class ItemData {
        public String id, user_id, event_id,
                url, status, likes,
                comment, cat,
                comments, date, uploader,
                uploader_photo, type, width,
                thumb_url, height, album_id;
    }

    public ItemData data;
}
