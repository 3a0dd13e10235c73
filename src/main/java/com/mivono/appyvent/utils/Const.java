/*
 * Holds the string keys and fixed values shared across the app, and builds the server endpoint
 * URLs. Each URL builder reads the base address from the api_url string resource of the given
 * Context, appends a fixed path and then its arguments. Where the API key is included, its
 * position differs per endpoint. The constants hold no mutable state and the builders have no side
 * effects, so they can be called in any order from any component holding a Context.
 */
package com.mivono.appyvent.utils;

import android.content.Context;

import com.mivono.appyvent.R;

/**
 * Declares only static members, so it is used without creating instances.
 */
public class Const {

    //Keys Intents
    public final static String INTENT_MEDIA_TYPE = "media_type";
    /**
     * Sender and receiver must use the same constant, since reading a key that was never put
     * simply returns null or the default.
     */
    public final static String INTENT_IS_ADMIN = "is_admin";
    public final static String INTENT_FEED_CONTENT = "feed_content";
    public final static String INTENT_CELL_POSITION = "cell_position";
    public final static String INTENT_IMAGE_PATH = "image_path";
    public final static String INTENT_FRAGMENT = "fragment";
    public final static String INTENT_FRAGMENT_TITLE = "fragment_title";
    public final static String INTENT_SETTINGS = "settings";
    public final static String INTENT_WEB_URL = "web_url";
    public final static String INTENT_WEB_TITLE = "web_title";
    public final static String INTENT_LINKEDIN_DATA = "linked_in";
    public final static String INTENT_CONNECTION = "connection";
    public final static String INTENT_WELCOME = "welcome";
    public final static String INTENT_WELCOME_USER_DATA = "welcome_fields";
    public final static String INTENT_PHONE_VERIFICATION = "phone_verification";
    public final static String INTENT_PUSH = "push";
    /**
     * Holds "event_id", the same text as KEY_EVENT_ID below, so both address the same entry in any
     * Bundle or map where both are used.
     */
    public final static String INTENT_EVENT_KEY = "event_id";
    /**
     * Written as a fully qualified action string, unlike the short extra keys around it;
     * AV_REFERER_STR is the separate short key.
     */
    public final static String AV_REFERER = "com.mivono.appyvent.intent.action.AV_REFERER";
    public final static String AV_REFERER_STR = "av_referer";
    public final static String INTENT_EVENT_COLOR = "event_color";
    public final static String INTENT_ALBUM_NUMBER = "album_number";
    public final static String INTENT_PROFILE_ID = "profile_id";
    public final static String INTENT_POST_COMMENT = "post_comment";
    public final static String INTENT_POST_DATA = "post_data";
    public final static String INTENT_QR_ONLY_EVENT = "qr_only_event";
    public final static String INTENT_INVITE_EVENT_NAME = "invite_popup_event_name";
    public final static String INTENT_INVITE_EVENT_CODE = "invite_popup_event_code";
    public final static String INTENT_INVITE_POPUP = "invite_popup";
    /**
     * FragmentWebView reads its EventData from its arguments under this key with getSerializable.
     */
    public final static String INTENT_EVENT_DATA = "event_data";    //EventData


    //Keys Broacast
    public final static String BROADCAST_JOIN_EVENT = "join_event";
    public final static String BROADCAST_FINISH_ACTIVITY = "finish_activity";
    public final static String BROADCAST_SETTINGS = "broadcast_settings";


    //Constants
    public final static String MALE = "male";    //Gender
    public final static String FEMALE = "female";    //Gender
    public final static int BUTTON_TRANSITION = 500;
    public final static double COVER_IMAGE_RATIO = 0.64;
    public final static String SOCIAL_PASS = "YOUR_SOCIAL_PASS";
    public final static String NOT_IN_EVENT_NUM = "0";


    //JSON KEYS and Data
    public final static String KEY_TOTAL_GUESTS = "total_guests";
    public final static String KEY_RAW_DATA = "rawData";
    public final static String KEY_EVENT_KEY = "event_key";

    /**
     * Some of these share text with request keys below: J_FIRSTNAME and KEY_FN are both
     * "first_name", J_LASTNAME and KEY_LN both "last_name", and J_IMAGE_PATH and KEY_PHOTO both
     * "photo".
     */
    public final static String J_MESSAGE = "message";
    public final static String J_COMMENTS = "item_comments";
    public final static String J_LIKES = "item_likes";
    public final static String J_DATA = "data";
    public final static String J_USER = "user";
    public final static String J_FIRSTNAME = "first_name";
    public final static String J_LASTNAME = "last_name";
    public final static String J_IMAGE_PATH = "photo";
    public final static String J_CODE = "code";
    public final static String J_ID = "id";
    /**
     * Declared as Object though each holds a String. Compare with equals, which dispatches to
     * String.equals and compares text, not with ==.
     */
    public final static Object SERVER_STATUS_ERROR = "error";
    public final static Object SERVER_STATUS_OK = "ok";
    public final static String J_ANSWER = "status";


    public final static String KEY_EVENT_ID = "event_id";
    public final static String KEY_FB_USER_ID = "fb_user_id";
    public final static String KEY_APP_USER_ID = "app_user_id";
    public final static String KEY_PARSE = "parse";
    public final static String KEY_SUBEVENT_ID = "subevent_id";
    public final static String KEY_LAST_ITEM_ID = "lastItemId";
    public final static String KEY_COMMENT = "comment";
    public final static String KEY_NOTIF_ID = "notif_id";
    public final static String KEY_USER_ID = "user_id";
    public final static String KEY_ITEM_ID = "item_id";

    public final static String KEY_PRICE = "price";
    public final static String KEY_TYPE = "type";
    public final static String KEY_LABEL = "label";
    public final static String KEY_GUEST_ID = "guestId";
    public final static String KEY_TOKN = "access_token";
    public final static String KEY_SALE_ID = "payme_sale_id";
    public final static String KEY_SALE_CODE = "payme_sale_code";
    public final static String KEY_FN = "first_name";
    public final static String KEY_LN = "last_name";
    public final static String KEY_PW = "password";
    public final static String KEY_BIRTHDAY = "birthday";
    public final static String KEY_EMAIL = "email";
    public final static String KEY_PHONE_PREFIX = "phone_prefix";
    public final static String KEY_PHONE = "phone";
    public final static String KEY_DEVICE_TYPE = "device_type";
    public final static String KEY_PHOTO = "photo";
    public final static String KEY_SAVE_CARD = "saveCard";
    public final static String KEY_IDENTITY = "identity";
    public final static String KEY_NOTES = "notes";
    public final static String KEY_PLUS_ONE = "plus_one";
    public final static String KEY_EMAIL_OPTIONAL = "email_optional";
    public final static String KEY_GIFT_ID = "gift_id";
    public final static String KEY_GENDER = "gender";


    public final static String UNKNOWN = "unknown";
    /**
     * Appended to most endpoint paths below. getAlbumListURL, getCommentsAndLikesUrl,
     * getNewCommentUrl, getLikeUrl, getUnLikeUrl and getReportPhotoUrl do not include it.
     */
    public final static String API_KEY = "YOUR_API_KEY";
    public final static String TYPE_GROUP = "group";
    public final static String TYPE_EVENT = "event";
    public final static String EVENT_ALBUMS = "event_albums";

    public final static String USER_STATUS_PENDING = "pending";
    public final static String USER_STATUS_UPDATE = "update";
    public final static String USER_STATUS_LOGOUT = "logout";
    public static final String USER_STATUS_PHONE_VERIFICATION = "phoneVerification";


    public static String getRegUrl(Context context) {
        // The path is appended straight after the resource text with no separator, so api_url must
        // end with a slash. The result is base + "user/addUser/" + key, with no trailing slash.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("user/addUser/")
                .append(Const.API_KEY)
                .toString();
    }

    public static String getLoginUrl(Context context) {
        // Same shape as getRegUrl with the login path; only the key is in the URL.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("user/login/")
                .append(Const.API_KEY)
                .toString();
    }

    public static String getPublicFeedUrl(Context context, String event_key, String user_id) {
        // Example: event_key "abc" and user_id "42" give base + "event/getEventPublicAlbum/" + key
        // + "/abc/42". Arguments are appended unencoded, and a null one becomes the text "null",
        // as StringBuilder.append(String) writes that for null.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("event/getEventPublicAlbum/")
                .append(Const.API_KEY).append("/")
                .append(event_key).append("/")
                .append(user_id)
                .toString();
    }

    public static String getJoinEventUrl(Context context, String code) {
        // The join code becomes the last path segment exactly as given, so it must be safe to
        // place in a URL path.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("event/joinEvent/")
                .append(Const.API_KEY).append("/")
                .append(code)
                .toString();
    }

    public static String getUploadImageUrl(Context context, String event_key) {
        // Unlike the other builders that take both, the event key comes before the API key here:
        // event "abc" gives base + "album/do_upload/abc/" + key.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("album/do_upload/")
                .append(event_key).append("/")
                .append(Const.API_KEY)
                .toString();
    }

    public static String getAlbumListURL(Context context, String event_key) {
        // No API key is added; event "abc" gives base + "album/getAlbums/abc".
        return new StringBuilder(context.getString(R.string.api_url))
                .append("album/getAlbums/")
                .append(event_key)
                .toString();
    }

    public static String getNotificationManagerUrl(Context context) {
        // The three notification endpoints share one shape, base + "user/<action>/" + key. The
        // notification to act on is not part of the URL.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("user/getNotifications/")
                .append(Const.API_KEY)
                .toString();
    }

    public static String getNotificationManagerMarkReadUrl(Context context) {
        return new StringBuilder(context.getString(R.string.api_url))
                .append("user/markNotifRead/")
                .append(Const.API_KEY)
                .toString();
    }

    public static String getNotificationManagerDeleteItemUrl(Context context) {
        return new StringBuilder(context.getString(R.string.api_url))
                .append("user/deleteNotification/")
                .append(Const.API_KEY)
                .toString();
    }


    public static String getCommentsAndLikesUrl(Context context, String str) {
        // The str argument is appended as is after "album/getPhotoFeed/" with no separator added,
        // so a caller passing several segments must join them with "/" itself.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("album/getPhotoFeed/")
                .append(str)
                .toString();
    }

    public static String getUploadProfilePhotoUrl(Context context) {
        // Only the key is in the URL; the photo and user are not part of it.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("user/profilePhoto/")
                .append(Const.API_KEY)
                .toString();
    }

    public static String getUploadCoverPhotoUrl(Context context, String event_id) {
        // Key then event id: event "7" gives base + "event/updateCoverPhoto/" + key + "/7".
        return new StringBuilder(context.getString(R.string.api_url))
                .append("event/updateCoverPhoto/")
                .append(Const.API_KEY).append("/")
                .append(event_id)
                .toString();
    }

    public static String getNewCommentUrl(Context context, String event_key) {
        // The event_key argument is the only segment after "album/postComment/"; no API key is
        // added.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("album/postComment/")
                .append(event_key)
                .toString();
    }

    public static String getRSVPUrl(Context context, String event_key) {
        return new StringBuilder(context.getString(R.string.api_url))
                .append("event/doRSVP/")
                .append(Const.API_KEY).append("/")
                .append(event_key)
                .toString();
    }

    public static String getSubEventRSVPUrl(Context context, String subEventId) {
        // Same key-then-id layout as getRSVPUrl, but the final segment is a sub-event id.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("event/doSubEventRSVP/")
                .append(Const.API_KEY).append("/")
                .append(subEventId)
                .toString();
    }

    public static String getLikeUrl(Context context, String event_key) {
        // getLikeUrl and getUnLikeUrl differ only in the action segment; both take the same
        // argument and add no API key.
        return new StringBuilder(context.getString(R.string.api_url))
                .append("album/like/")
                .append(event_key)
                .toString();
    }

    public static String getUnLikeUrl(Context context, String event_key) {
        return new StringBuilder(context.getString(R.string.api_url))
                .append("album/unlike/")
                .append(event_key)
                .toString();
    }

    public static String getReportPhotoUrl(Context context, String item_id) {
        // The item id is the whole tail: item "99" gives base + "album/reportItem/99".
        return new StringBuilder(context.getString(R.string.api_url))
                .append("album/reportItem/")
                .append(item_id)
                .toString();
    }
}
