/*
 * Holds one feed item. Every field is a String, including counts and sizes such as likes, width
 * and height.
 */
package com.mivono.appyvent.Objects.network.receive;

public class EventFeedContent {
    public String album_id, user_id, cat, comment,
            date, uploader, uploader_photo,
            isLike, url, status, id, type,
            comments, likes, width, height, event_id, thumb_url;
}
