/*
 * Holds one event record for an Android app and carries it between components as a Parcelable. A
 * node is filled in one of three ways: from a server JSONObject, by copying another node through
 * its getters and setters, or by rebuilding it from a Parcel that writeToParcel produced. Most
 * flags are kept as strings such as "1" or "0". A few are Booleans or Integers, and two lists stay
 * as raw JSONArray objects. Getters replace a null field with a fallback, mostly "", so callers
 * rarely see null. The parcel writer and the Parcel constructor must keep exactly the same field
 * order and types.
 */
package com.mivono.appyvent.json;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.mivono.appyvent.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only _rsvp_allow, _isPrivateEvent and _displayEventInfo are Booleans, and only _videoLength and
 * the two notification counts are Integers. Every other scalar value is a String, so flag checks
 * elsewhere compare against text such as "1".
 */
public class JSONEventDataNode  implements Parcelable{

    /**
     * Used only to log a JSON parse failure while a node is rebuilt from a Parcel.
     */
    private static final String TAG = JSONEventDataNode.class.getSimpleName();

    /**
     * Non-null initial values mean the null-guarded setters never leave these fields null. A null
     * can still come in through the unguarded setters or through Parcel.readString.
     */
    private String _name = "";
    private String _accessCode ="";
    private String _address = "";
    private String _created = "";
    private String _dateStr = "";
    private String _description = "";
    private String _guestNotes = "";
    private String _eventId = "";
    private String _image = "";
    private String _isAdmin = "";
    private String _key = "";
    private String _language = "";
    private String _lat = "";
    private String _lon = "";
    private String _ownerId = "";
    private String _plus_one = "";
    private String _plus_one_allow = "";
    /**
     * Set to true from JSON only when "rsvp_allow" gives exactly the text "1".
     */
    private Boolean _rsvp_allow = false;
    private String _rsvp_allow_sub = "";
    private String _invite_allow = "";
    private String _rsvp_status = "";
    private String _short_desc = "";
    private String _status = "";
    private String _uploads_allow = "";
    private String _postAllow = "";
    private String _videoAllow = "";
    private String _userId = "";
    private String _newNotifications = "";
    private String _privateNotes = "";
    private String _hasSeat = "";
    private String _seatName = "";
    private String _hasSubevents = "";
    private String _hasPeople = "";
    private String _hasAccomms = "";
    /**
     * The JSON constructor never sets this field. It changes only through set_isPrivateEvent, the
     * copy constructor or a parcel, and a parcel marker byte of 2 can make it null.
     */
    private Boolean _isPrivateEvent = false;
    private String _webSiteURL = "";
    private String _phone = "";
    private String _paymentAllow = "";
    private String _paymentType = "";
    private String _guestId = "";
    private String _themeColor = "";
    private Boolean _displayEventInfo = false;
    private String _cameraVersion = "";
    /**
     * Filled from the JSON "videoLength" text by Integer.parseInt, so it always holds a whole
     * number when built from JSON.
     */
    private Integer _videoLength = 0;
    private String _showPopUp = "";
    private String _popupTitle = "";
    private String _popupURL = "";
    private String _defaultPage = "";
    /**
     * -1 is the initial value, the fallback passed when reading JSON, and the value the getters
     * return for null.
     */
    private Integer _newNotificationsInbox = -1;
    private Integer _newNotificationsPeople = -1;

    /**
     * Both arrays start as null, unlike the string fields. Their setters ignore null, so once set
     * they stay set until a parcel read replaces them.
     */
    private JSONArray _customPages;
    private JSONArray _tableGuests;

    /**
     * Leaves every field at its declared initial value; callers fill it through the setters.
     */
    public JSONEventDataNode() {

    }

    /**
     * Reads every value into a local first, each with an explicit fallback argument, and then
     * stores all of them through the setters. The setters' null guards and the image encoding
     * therefore apply to JSON input as well.
     */
    public JSONEventDataNode(JSONObject c) {
        final String accessCode = Utils.checkObjectExist(c, "access_code", "");
        final String address = Utils.checkObjectExist(c, "address", "");
        final String created = Utils.checkObjectExist(c, "created", "");
        final String dateStr = Utils.checkObjectExist(c, "date", "");
        final String description = Utils.checkObjectExist(c, "description", "");
        final String eventId = Utils.checkObjectExist(c, "id", "");
        final String image = Utils.checkObjectExist(c, "image", "");
        final String key = Utils.checkObjectExist(c, "key", "");
        final String language = Utils.checkObjectExist(c, "language", "");
        final String lat = Utils.checkObjectExist(c, "lat", "");
        final String lon = Utils.checkObjectExist(c, "lon", "");
        final String name = Utils.checkObjectExist(c, "name", "");
        final String ownerId = Utils.checkObjectExist(c, "owner_id", "");
        final String shortDesc = Utils.checkObjectExist(c, "short_desc", "");
        final String status = Utils.checkObjectExist(c, "status", "");
        final String userId = Utils.checkObjectExist(c, "user_id", "");
        final String guestNotes = Utils.checkObjectExist(c, "guest_notes", "");
        final String isAdmin = Utils.checkObjectExist(c, "isAdmin", "");
        // Flag-like keys pass "0" as their fallback, while free-text keys pass "".
        final String plusOne = Utils.checkObjectExist(c, "plus_one", "0");
        final String plusOneAllow = Utils.checkObjectExist(c, "plus_one_allow", "0");
        // The text is turned into a Boolean here. For example, "1" gives true, while "true", "0"
        // or the "0" fallback give false.
        final Boolean rsvpAllow = (Utils.checkObjectExist(c, "rsvp_allow", "0").equals("1"));
        final String rsvpStatus = Utils.checkObjectExist(c, "rsvp_status", "0");
        final String uploadStatus = Utils.checkObjectExist(c, "uploads_allow", "0");
        final String videoStatus = Utils.checkObjectExist(c, "videoAllow", "0");
        final String postAllow = Utils.checkObjectExist(c, "postAllow", "0");
        final String checkInvite = Utils.checkObjectExist(c, "allow_invite", "0");
        final String newNotif = Utils.checkObjectExist(c, "new_notifications", "0");
        final String guestId = Utils.checkObjectExist(c, "guest_id", "0");

        // Whatever the list lookup returns goes to setters that ignore null, so a missing list
        // leaves the field null.
        final JSONArray customPages = Utils.checkListExist(c, "custom_pages");
        final JSONArray tableGuests = Utils.checkListExist(c, "table_guests");


        final String privateNotes = Utils.checkObjectExist(c, "private_notes", "");
        final String hasSeat = Utils.checkObjectExist(c, "has_seat", "0");
        final String seatName = Utils.checkObjectExist(c, "seat_name", "");
        final String hasSubevents = Utils.checkObjectExist(c, "has_subevents", "0");
        final String hasAccomms = Utils.checkObjectExist(c, "has_accomms", "0");
        final String hasPeople = Utils.checkObjectExist(c, "has_people", "0");

        final String paymentAllow = Utils.checkObjectExist(c, "isPaymentAvailable", "0");
        final String paymentType = Utils.checkObjectExist(c, "paymentType", "gift");
        final String themeColor = Utils.checkObjectExist(c, "theme_color", "906094");
        final Boolean displayEventInfo = Utils.checkBooleanExist(c, "displayEventInfo", false);
        final String cameraVersion = Utils.checkObjectExist(c, "cameraVersion", "1");
        final String videoLengthStr = Utils.checkObjectExist(c, "videoLength", "0");
        // Integer.parseInt needs a plain integer string. For example, "30" gives 30, but "30s" or
        // "" throws NumberFormatException out of this constructor.
        final int videoLength = Integer.parseInt(videoLengthStr);
        final String showPopUp = Utils.checkObjectExist(c, "showPopUp", "1");
        final String popupTitle = Utils.checkObjectExist(c, "popupTitle", "1");
        final String popupURL = Utils.checkObjectExist(c, "popupURL", "1");
        final String defaultPage = Utils.checkObjectExist(c, "defaultPage", "feed");
        // These come back as primitive ints and are boxed when stored.
        final int newNotificationsInbox = Utils.checkIntExist(c, "newNotificationsInbox", -1);
        final int newNotificationsPeople = Utils.checkIntExist(c, "newNotificationsPeople", -1);

        // _isPrivateEvent, _phone, _webSiteURL and _rsvp_allow_sub get no setter call in this
        // constructor, so they keep their declared initial values (false and "").
        set_themeColor(themeColor);

        set_accessCode(accessCode);
        set_address(address);
        set_created(created);
        set_dateStr(dateStr);
        set_description(description);
        set_guestNotes(guestNotes);
        set_eventId(eventId);
        // set_image percent-encodes the raw URL text before it is stored.
        set_image(image);
        set_isAdmin(isAdmin);
        set_key(key);
        set_language(language);
        set_lat(lat);
        set_lon(lon);
        set_name(name);
        set_ownerId(ownerId);
        set_plus_one(plusOne);
        set_plus_one_allow(plusOneAllow);
        set_rsvp_allow(rsvpAllow);
        set_rsvp_status(rsvpStatus);
        set_short_desc(shortDesc);
        set_status(status);
        set_uploads_allow(uploadStatus);
        set_post_allow(postAllow);
        set_video_allow(videoStatus);
        set_userId(userId);
        set_invite_allow(checkInvite);
        set_newNotifications(newNotif);
        set_customPages(customPages);
        set_tableGuests(tableGuests);
        set_privateNotes(privateNotes);
        set_hasSeat(hasSeat);
        set_seatName(seatName);
        set_hasSubevents(hasSubevents);
        set_hasPeople(hasPeople);
        set_hasAccomms(hasAccomms);
        set_paymentAllow(paymentAllow);
        set_paymentType(paymentType);
        set_guestId(guestId);
        set_displayEventInfo(displayEventInfo);
        set_cameraVersion(cameraVersion);
        set_videoLength(videoLength);
        set_showPopUp(showPopUp);
        set_popupTitle(popupTitle);
        set_popupURL(popupURL);
        set_defaultPage(defaultPage);
        set_newNotificationsInbox(newNotificationsInbox);
        set_newNotificationsPeople(newNotificationsPeople);
    }

    /**
     * Copies field by field through the getters. Null getter results become "" before they reach
     * the guarded setters, so the copy gets non-null strings.
     */
    public JSONEventDataNode(JSONEventDataNode e) {
        set_accessCode(e.get_accessCode());
        set_address(e.get_address());
        set_created(e.get_created());
        set_dateStr(e.get_dateStr());
        set_description(e.get_description());
        set_guestNotes(e.get_guestNotes());
        set_eventId(e.get_eventId());
        // The image goes through set_image's encoding a second time. Because '%' is in the allowed
        // set, an existing escape such as "%20" is left unchanged and the copy matches the source.
        set_image(e.get_image());
        set_isAdmin(e.get_isAdmin());
        set_key(e.get_key());
        set_language(e.get_language());
        set_lat(e.get_lat());
        set_lon(e.get_lon());
        set_name(e.get_name());
        set_ownerId(e.get_ownerId());
        set_plus_one(e.get_plus_one());
        set_plus_one_allow(e.get_plus_one_allow());
        set_rsvp_allow(e.get_rsvp_allow());
        set_rsvp_status(e.get_rsvp_status());
        set_short_desc(e.get_short_desc());
        set_status(e.get_status());
        set_uploads_allow(e.get_uploads_allow());
        set_video_allow(e.get_video_allow());
        set_post_allow(e.get_post_allow());
        set_userId(e.get_userId());
        set_invite_allow(e.get_invite_allow());
        set_newNotifications(e.get_newNotifications());

        // The arrays are passed by reference, so the copy and the source share the same JSONArray
        // objects. Changing one array is visible through both nodes.
        set_customPages(e.get_customPages());
        set_tableGuests(e.get_tableGusts());

        set_privateNotes(e.get_privateNotes());
        set_hasSeat(e.get_hasSeat());
        set_seatName(e.get_seatName());
        set_hasSubevents(e.get_hasSubevents());
        set_hasPeople(e.get_hasPeople());
        set_hasAccomms(e.get_hasAccomms());
        // Only a true value needs copying, because a false source leaves this node at its initial
        // false.
        if (e.get_isPrivateEvent()) {
            set_isPrivateEvent("1");
        }
        set_phone(e.get_phone());
        set_webSiteURL(e.get_webSiteURL());
        set_rsvp_allowSub(e.get_rsvp_allowSub());
        set_paymentAllow(e.get_paymentAllow());
        set_paymentType(e.get_paymentType());
        set_guestId(e.get_guestId());
        set_themeColor(e.get_themeColor());
        set_displayEventInfo(e.get_displayEventInfo());
        set_cameraVersion(e.get_cameraVersion());
        // get_videoLength has no null fallback, so a null length is copied as null.
        set_videoLength(e.get_videoLength());
        set_showPopUp(e.get_showPopUp());
        set_popupTitle(e.get_popupTitle());
        set_popupURL(e.get_popupURL());
        set_defaultPage(e.get_defaultPage());
        set_newNotificationsInbox(e.get_newNotificationsInbox());
        set_newNotificationsPeople(e.get_newNotificationsPeople());
    }

    /**
     * Like most getters below, this replaces a null field with a fixed fallback instead of
     * returning null.
     */
    public Boolean get_displayEventInfo() {
        return (_displayEventInfo == null ? false : _displayEventInfo);
    }

    /**
     * Falls back to "1" rather than "", the same value the JSON constructor passes when
     * "cameraVersion" is read.
     */
    public String get_cameraVersion() {
        return (_cameraVersion == null ? "1" : _cameraVersion);
    }

    public String get_paymentAllow() {
        return (_paymentAllow == null ? "" : _paymentAllow);
    }

    public String get_paymentType() {
        return (_paymentType == null ? "" : _paymentType);
    }

    public String get_name() {
        return (_name == null ? "" : _name);
    }

    public String get_accessCode() {
        return _accessCode == null ? "" : _accessCode;
    }

    public String get_address() {
        return _address == null ? "" : _address;
    }

    public String get_created() {
        return _created == null ? "" : _created;
    }

    public String get_dateStr() {
        return _dateStr == null ? "" : _dateStr;
    }

    public String get_description() {
        return _description == null ? "" : _description;
    }

    public String get_guestNotes() {
        return _guestNotes == null ? "" : _guestNotes;
    }

    public String get_eventId() {
        return _eventId == null ? "" : _eventId;
    }

    public String get_image() {
        return _image == null ? "" : _image;
    }

    public String get_isAdmin() {
        return _isAdmin == null ? "" : _isAdmin;
    }

    public String get_key() {
        return (_key == null ? "" : _key);
    }

    public String get_language() {
        return _language == null ? "" : _language;
    }

    public String get_lat() {
        return _lat == null ? "" : _lat;
    }

    public String get_lon() {
        return _lon == null ? "" : _lon;
    }

    public String get_ownerId() {
        return _ownerId == null ? "" : _ownerId;
    }

    public String get_plus_one() {
        return _plus_one == null ? "" : _plus_one;
    }

    public String get_plus_one_allow() {
        return _plus_one_allow == null ? "" : _plus_one_allow;
    }

    public Boolean get_rsvp_allow() {
        return _rsvp_allow == null ? false : _rsvp_allow;
    }

    public String get_rsvp_allowSub() {
        return _rsvp_allow_sub == null ? "" : _rsvp_allow_sub;
    }

    public String get_invite_allow() {
        return (_invite_allow == null ? "" : _invite_allow);
    }

    public String get_rsvp_status() {
        return _rsvp_status == null ? "" : _rsvp_status;
    }

    public String get_short_desc() {
        return _short_desc == null ? "" : _short_desc;
    }

    public String get_status() {
        return _status == null ? "" : _status;
    }

    /**
     * Falls back to "1" for a null field, which differs from the "0" fallback the JSON constructor
     * passes for "uploads_allow". The post and video flags below behave the same way.
     */
    public String get_uploads_allow() {
        return _uploads_allow == null ? "1" : _uploads_allow;
    }

    public String get_post_allow() {
        return _postAllow == null ? "1" : _postAllow;
    }

    public String get_video_allow() {
        return (_videoAllow == null ? "1" : _videoAllow);
    }

    public String get_userId() {
        return _userId == null ? "" : _userId;
    }

    public String get_newNotifications() {
        return (_newNotifications == null ? "" : _newNotifications);
    }

    /**
     * Returns the stored instance itself, or null if no list was ever set. A caller that changes
     * it also changes this node.
     */
    public JSONArray get_customPages() {
        return _customPages;
    }

    /**
     * Returns the stored _tableGuests array with no null fallback, the same way as
     * get_customPages.
     */
    public JSONArray get_tableGusts() {
        return _tableGuests;
    }

    public String get_privateNotes() {
        return _privateNotes == null ? "" : _privateNotes;
    }

    public String get_hasSeat() {
        return _hasSeat == null ? "" : _hasSeat;
    }

    public String get_seatName() {
        return _seatName == null ? "" : _seatName;
    }

    public String get_hasSubevents() {
        return _hasSubevents == null ? "" : _hasSubevents;
    }

    public String get_hasPeople() {
        return _hasPeople == null ? "" : _hasPeople;
    }

    public String get_hasAccomms() {
        return _hasAccomms == null ? "" : _hasAccomms;
    }

    public Boolean get_isPrivateEvent() {
        return (_isPrivateEvent == null ? false : _isPrivateEvent);
    }

    public String get_phone() {
        return (_phone == null ? "" : _phone);
    }

    public String get_webSiteURL() {
        return (_webSiteURL == null ? "" : _webSiteURL);
    }

    public String get_guestId() {
        return (_guestId == null ? "" : _guestId);
    }

    public String get_themeColor() {
        return (_themeColor == null ? "" : _themeColor);
    }

    public String get_showPopUp() {
        return (_showPopUp == null ? "" : _showPopUp);
    }

    public String get_popupTitle() {
        return (_popupTitle == null ? "" : _popupTitle);
    }

    public String get_popupURL() {
        return (_popupURL == null ? "" : _popupURL);
    }

    public String get_defaultPage() {
        return (_defaultPage == null ? "" : _defaultPage);
    }

    /**
     * Returns a primitive int, so a null field is turned into -1 before unboxing.
     */
    public int get_newNotificationsInbox() {
        return (_newNotificationsInbox == null ? -1 : _newNotificationsInbox);
    }

    public int get_newNotificationsPeople() {
        return (_newNotificationsPeople == null ? -1 : _newNotificationsPeople);
    }

    /**
     * Unlike the other getters this has no fallback and can return null after
     * set_videoLength(null).
     */
    public Integer get_videoLength() {
        return _videoLength;
    }

    /**
     * This setter and the others up to set_name have no null guard and can store null. Their
     * getters supply the fallback on the way out.
     */
    public void set_showPopUp(String val) {
        this._showPopUp = val;
    }

    public void set_popupTitle(String val) {
        this._popupTitle = val;
    }

    public void set_popupURL(String val) {
        this._popupURL = val;
    }

    public void set_defaultPage(String val) {
        this._defaultPage = val;
    }

    public void set_newNotificationsInbox(Integer val) {
        this._newNotificationsInbox = val;
    }

    public void set_newNotificationsPeople(Integer val) {
        this._newNotificationsPeople = val;
    }

    public void set_displayEventInfo(Boolean val) {
        this._displayEventInfo = val;
    }

    public void set_cameraVersion(String val) {
        this._cameraVersion = val;
    }

    public void set_videoLength(Integer val) {
        this._videoLength = val;
    }

    public void set_paymentAllow(String val) {
        this._paymentAllow = val;
    }

    public void set_paymentType(String val) {
        this._paymentType = val;
    }

    public void set_guestId(String val) {
        this._guestId = val;
    }

    public void set_themeColor(String val) {
        this._themeColor = val;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    /**
     * Guarded setters from here on ignore null and keep the previous value, so passing null cannot
     * clear a field.
     */
    public void set_accessCode(String val) {
        if (val != null) {
            this._accessCode = val;
        }
    }

    public void set_address(String val) {
        if (val != null) {
            this._address = val;
        }
    }

    public void set_dateStr(String dateStr) {
        if (dateStr != null) {
            this._dateStr = dateStr;
        }
    }

    public void set_created(String val) {
        if (val != null) {
            this._created = val;
        }
    }

    public void set_description(String val) {
        if (val != null) {
            this._description = val;
        }
    }

    public void set_guestNotes(String val) {
        if (val != null) {
            this._guestNotes = val;
        }
    }

    public void set_eventId(String val) {
        if (val != null) {
            this._eventId = val;
        }
    }

    public void set_image(String val) {
        if (val != null) {
            // Uri.encode escapes as UTF-8 every character except letters, digits, Uri's own
            // unreserved marks and the characters listed here. For example, "my pic.jpg" becomes
            // "my%20pic.jpg". Keeping '%' in the list means text that is already escaped is not
            // escaped again.
            String urlEncoded = Uri.encode(val, "@#&=*+-_.,:!?()/~'%");
            this._image = urlEncoded;
        }
    }

    public void set_isAdmin(String val) {
        if (val != null) {
            this._isAdmin = val;
        }
    }

    public void set_key(String val) {
        if (val != null) {
            this._key = val;
        }
    }

    public void set_language(String val) {
        if (val != null) {
            this._language = val;
        }
    }

    public void set_lat(String val) {
        if (val != null) {
            this._lat = val;
        }
    }

    public void set_lon(String val) {
        if (val != null) {
            this._lon = val;
        }
    }

    public void set_rsvp_status(String val) {
        if (val != null) {
            this._rsvp_status = val;
        }
    }

    public void set_ownerId(String val) {
        if (val != null) {
            this._ownerId = val;
        }
    }

    public void set_plus_one(String val) {
        if (val != null) {
            this._plus_one = val;
        }
    }

    public void set_plus_one_allow(String val) {
        if (val != null) {
            this._plus_one_allow = val;
        }
    }

    /**
     * Takes a Boolean, unlike the string flags, and ignores null like the other guarded setters.
     */
    public void set_rsvp_allow(Boolean val) {
        if (val != null) {
            this._rsvp_allow = val;
        }
    }

    public void set_rsvp_allowSub(String val) {
        if (val != null) {
            this._rsvp_allow_sub = val;
        }
    }

    public void set_invite_allow(String val) {
        if (val != null) {
            this._invite_allow = val;
        }
    }

    public void set_short_desc(String val) {
        if (val != null) {
            this._short_desc = val;
        }
    }

    public void set_status(String val) {
        if (val != null) {
            this._status = val;
        }
    }

    public void set_uploads_allow(String val) {
        if (val != null) {
            this._uploads_allow = val;
        }
    }

    public void set_post_allow(String val) {
        if (val != null) {
            this._postAllow = val;
        }
    }

    public void set_video_allow(String val) {
        if (val != null) {
            this._videoAllow = val;
        }
    }

    public void set_userId(String userId) {
        if (userId != null) {
            this._userId = userId;
        }
    }

    public void set_newNotifications(String val) {
        if (val != null) {
            this._newNotifications = val;
        }
    }

    /**
     * Stores the caller's array by reference and does not copy it.
     */
    public void set_customPages(JSONArray val) {
        if (val != null) {
            this._customPages = val;
        }
    }

    public void set_tableGuests(JSONArray val) {
        if (val != null) {
            this._tableGuests = val;
        }
    }

    public void set_privateNotes(String val) {
        if (val != null) {
            this._privateNotes = val;
        }
    }

    public void set_hasSeat(String val) {
        if (val != null) {
            this._hasSeat = val;
        }
    }

    public void set_seatName(String val) {
        if (val != null) {
            this._seatName = val;
        }
    }

    public void set_hasSubevents(String val) {
        if (val != null) {
            this._hasSubevents = val;
        }
    }

    public void set_hasPeople(String val) {
        if (val != null) {
            this._hasPeople = val;
        }
    }

    public void set_hasAccomms(String val) {
        if (val != null) {
            this._hasAccomms = val;
        }
    }

    /**
     * val must not be null, because equals is called on it. Only exactly "1" gives true, so "true"
     * or "2" give false.
     */
    public void set_isPrivateEvent(String val) {
        this._isPrivateEvent = val.equals("1");
    }

    public void set_phone(String val) {
        if (val != null) {
            this._phone = val;
        }
    }

    public void set_webSiteURL(String val) {
        if (val != null) {
            this._webSiteURL = val;
        }
    }

    @Override
    public String toString() {
        // Shows only the name; a node with no name prints "Name: ".
        return "Name: " + this.get_name();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings, bytes and ints and no file
        // descriptors.
        return 0;
    }

    /**
     * Every value written here must be read back in the same order and with the same type by the
     * Parcel constructor. Adding, dropping or moving one line on either side shifts every later
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_accessCode);
        dest.writeString(_address);
        dest.writeString(_created);
        dest.writeString(_dateStr);
        dest.writeString(_description);
        dest.writeString(_guestNotes);
        dest.writeString(_eventId);
        dest.writeString(_image);
        dest.writeString(_isAdmin);
        dest.writeString(_key);
        dest.writeString(_language);
        dest.writeString(_lat);
        dest.writeString(_lon);
        dest.writeString(_name);
        dest.writeString(_ownerId);
        dest.writeString(_plus_one);
        dest.writeString(_plus_one_allow);
        // The Boolean travels as the text "1" or "0", and the reader turns it back with
        // equals("1").
        dest.writeString(_rsvp_allow ? "1" : "0");
        dest.writeString(_rsvp_allow_sub);
        dest.writeString(_invite_allow);
        dest.writeString(_rsvp_status);
        dest.writeString(_short_desc);
        dest.writeString(_status);
        dest.writeString(_uploads_allow);
        dest.writeString(_postAllow);
        dest.writeString(_videoAllow);
        dest.writeString(_userId);
        dest.writeString(_newNotifications);
        dest.writeString(_cameraVersion);

        // A marker byte comes before each array so that a null can be told apart from a present
        // list. A present list is sent as its JSON text.
        if (_customPages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeString(_customPages.toString());
        }

        if (_tableGuests == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeString(_tableGuests.toString());
        }


        // The remaining string fields are written directly. Any of them that is null is written as
        // a null string, and readString gives that null back.
        dest.writeString(_privateNotes);
        dest.writeString(_hasSeat);
        dest.writeString(_seatName);
        dest.writeString(_hasSubevents);
        dest.writeString(_hasAccomms);
        // 2 marks a null value, 1 true, 0 false
        if (_isPrivateEvent == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (_isPrivateEvent ? 1 : 0));
        }
        dest.writeString(_webSiteURL);
        dest.writeString(_phone);
        dest.writeString(_paymentAllow);
        dest.writeString(_paymentType);
        dest.writeString(_guestId);
        dest.writeString(_themeColor);
        dest.writeString(_defaultPage);
        // writeInt unboxes each Integer, so these three values travel as plain ints.
        dest.writeInt(_newNotificationsInbox);
        dest.writeInt(_newNotificationsPeople);
        dest.writeInt(_videoLength);
        dest.writeString(_displayEventInfo ? "1" : "0");
        // _hasPeople is written here, after the ints, and not beside _hasAccomms. The reader takes
        // it from the same position.
        dest.writeString(_hasPeople);
        dest.writeString(_showPopUp);
        dest.writeString(_popupTitle);
        dest.writeString(_popupURL);
    }

    /**
     * Android unmarshals this type through this public static field named CREATOR.
     * createFromParcel hands the Parcel to the protected constructor, and newArray builds typed
     * arrays.
     */
    public static final Parcelable.Creator<JSONEventDataNode> CREATOR = new Parcelable.Creator<JSONEventDataNode>() {
        public JSONEventDataNode createFromParcel(Parcel in) {
            return new JSONEventDataNode(in);
        }

        public JSONEventDataNode[] newArray(int size) {
            return new JSONEventDataNode[size];
        }
    };

    /**
     * Assigns fields directly and skips the setters. No null guards apply and the image is not
     * encoded again, so _image comes back exactly as it was written.
     */
    protected JSONEventDataNode(Parcel in) {
        _accessCode = in.readString();
        _address = in.readString();
        _created = in.readString();
        _dateStr = in.readString();
        _description = in.readString();
        _guestNotes = in.readString();
        _eventId = in.readString();
        _image = in.readString();
        _isAdmin = in.readString();
        _key = in.readString();
        _language = in.readString();
        _lat = in.readString();
        _lon = in.readString();
        _name = in.readString();
        _ownerId = in.readString();
        _plus_one = in.readString();
        _plus_one_allow = in.readString();
        // The writer always sends "1" or "0" here, so readString returns non-null text and
        // equals("1") gives the Boolean back.
        _rsvp_allow = in.readString().equals("1");
        _rsvp_allow_sub = in.readString();
        _invite_allow = in.readString();
        _rsvp_status = in.readString();
        _short_desc = in.readString();
        _status = in.readString();
        _uploads_allow = in.readString();
        _postAllow = in.readString();
        _videoAllow = in.readString();
        _userId = in.readString();
        _newNotifications = in.readString();
        _cameraVersion = in.readString();
        // Each array is rebuilt by parsing its JSON text, so the result is a new JSONArray that is
        // not shared with the sending node. If parsing throws, the exception is only logged.
        try {
            _customPages = in.readByte() == 0x00 ? null : new JSONArray(in.readString());
            _tableGuests = in.readByte() == 0x00 ? null : new JSONArray(in.readString());

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        _privateNotes = in.readString();
        _hasSeat = in.readString();
        _seatName = in.readString();
        _hasSubevents = in.readString();
        _hasAccomms = in.readString();
        byte _isPrivateEventVal = in.readByte();
        // Maps the marker byte: 2 gives null, 0 gives false, and any other byte, such as 1, gives
        // true.
        _isPrivateEvent = _isPrivateEventVal == 0x02 ? null : _isPrivateEventVal != 0x00;
        _webSiteURL = in.readString();
        _phone = in.readString();
        _paymentAllow = in.readString();
        _paymentType = in.readString();
        _guestId = in.readString();
        _themeColor = in.readString();
        _defaultPage = in.readString();
        // These read back the three ints written right after _defaultPage, in the same order:
        // inbox count, people count and video length.
        _newNotificationsInbox = in.readInt();
        _newNotificationsPeople = in.readInt();
        _videoLength = in.readInt();
        // Written as "1" or "0" from _displayEventInfo, so only "1" gives true.
        _displayEventInfo = in.readString().equals("1");
        _hasPeople = in.readString();
        _showPopUp = in.readString();
        _popupTitle = in.readString();
        _popupURL = in.readString();
    }
}
