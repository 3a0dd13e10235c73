/*
 * Serializable event description with nested page, popup and phone-verification records. All
 * fields are public and are set by whoever builds or deserializes it. Only initPopUp is
 * initialized, so customPages and phoneVerification start as null.
 */
package com.mivono.appyvent.Objects.network.common;

import java.io.Serializable;
import java.util.ArrayList;

public class EventData implements Serializable {

    private static final long serialVersionUID = 3L;

    /**
     * These are inner, non-static classes, so each Pages, PopUp or PhoneVerification instance
     * holds a reference to its enclosing EventData. Java serialization writes that outer object
     * along with it.
     */
    public class Pages implements Serializable{
        private static final long serialVersionUID = 4L;

        public String id;
        public String type;
        public String url;
        public String action;
        public String status;
        public String icon;
        public String title;
        public String subtitle;
    }

    public class PopUp implements Serializable{
        private static final long serialVersionUID = 5L;

         public boolean showPopUp;
         public String popUpTitle;
         public String popUpURL;
     }

    public class PhoneVerification implements Serializable{
        private static final long serialVersionUID = 6L;
        public String prefix;
        public String phone;
        public boolean mustVerify;
        public String eventKey;
        public boolean logoutOnBack;
    }
    public String defaultWebviewUrl;
    public ArrayList<Pages> customPages;
    public boolean isPaymentAvailable;
    public boolean showButton;
    /**
     * Boxed Float, so it can be null when absent, unlike the primitive flags, which default to
     * false.
     */
    public Float videoLength;
    public String eventId;
    public String eventAccessCode;
    public String eventName;
    public String themeColor;
    public String eventDate;
    public String eventAddress;
    /**
     * Created eagerly, so a new instance has a non-null initPopUp with showPopUp false.
     */
    public PopUp initPopUp = new PopUp();
    public String eventDescription;
    public String eventShortDesc;
    public String eventImage;
    public String eventLat;
    public String eventLon;
    public int newNotificationsPeople;
    public int newNotificationsInbox;
    public boolean postAllow;
    public boolean videoAllow;
    public boolean photoAllow;
    public boolean isFromHome;
    public String eventType;
    public String isAdmin;
    public String defaultPage;
    public String guestId;
    public String eventKey;
    public String memberStatus;
    public PhoneVerification phoneVerification;
    public String subLabelKey;
    public boolean displayEventInfo;
    public String buttonTitle;
    public String buttonIconUrl;
    public String buttonUrl;
    public boolean allowInvite;

}
