/*
 * Holds the launch response: a Data payload with home settings, a url, a tab bar of HomeButton
 * entries and a list of EventData.Pages, plus string constants for type values. The classes carry
 * only public fields and serialVersionUIDs, with no logic. The payload hangs off the data field,
 * which stays null until it is assigned.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.io.Serializable;
import java.util.ArrayList;

public class AppLaunchReceived extends ReceiveBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type constants are plain string literals, so any comparison must use equals. Several names
     * differ from their values, such as TYPE_CUSTOM holding "custom_page" and TYPE_PROFILE holding
     * "me".
     */
    public static final String TYPE_HOME = "home";
    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_MORE = "more";
    public static final String TYPE_INBOX = "inbox";
    public static final String TYPE_PEOPLE = "people";
    public static final String TYPE_QR = "qr";
    public static final String TYPE_HOW_IT_WORKS = "how_it_works";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_CUSTOM = "custom_page";

    public static final String TYPE_EVENTS = "events";
    public static final String TYPE_MY_EVENTS = "tab_title_events";
    public static final String TYPE_GROUPS = "groups";
    public static final String TYPE_CREATE_EVENT = "createEvent";
    public static final String TYPE_SHARE = "share";
    public static final String TYPE_FEED = "feed";
    public static final String TYPE_PROFILE = "me";
    public static final String TYPE_EVENT = "event";

    /**
     * This is a non-static inner class, so creating one in code needs an enclosing
     * AppLaunchReceived instance. The same holds for Data below.
     */
    public class HomeSettings implements Serializable {

        private static final long serialVersionUID = 5L;

        public String Logo, updateType,
                defaultKey, adminEmail,
                defaultPage, themeColor, headerBgColor,
                theme, appType, userStatus, defaultAccessCode;
        public boolean shouldUpdate, hasIntercom, showEventCode;
        public EventData.PhoneVerification phoneVerification;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 2L;

        public HomeSettings settings;
        public String url;
        public ArrayList<HomeButton> tabBar;
        public ArrayList<EventData.Pages> listButtons;
    }

    /**
     * This class is static nested, unlike HomeSettings and Data, so it can be created without an
     * AppLaunchReceived instance.
     */
    public static class HomeButton implements Serializable {

        private static final long serialVersionUID = 3L;

        public String type, title, subtitle, icon, action, notificationsCount;
        public boolean selected;
    }

    public Data data;
}
