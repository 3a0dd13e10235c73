package com.mivono.appyvent.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mivono.appyvent.stubserver.State.Comment;
import com.mivono.appyvent.stubserver.State.Connection;
import com.mivono.appyvent.stubserver.State.CustomField;
import com.mivono.appyvent.stubserver.State.Event;
import com.mivono.appyvent.stubserver.State.Guest;
import com.mivono.appyvent.stubserver.State.Item;
import com.mivono.appyvent.stubserver.State.Label;
import com.mivono.appyvent.stubserver.State.Membership;
import com.mivono.appyvent.stubserver.State.Notification;
import com.mivono.appyvent.stubserver.State.Page;
import com.mivono.appyvent.stubserver.State.Tab;
import com.mivono.appyvent.stubserver.State.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answers of the stand-in backend, computed from the State. v2() answers the Retrofit JSON
 * posts (reply {"response":{status...},"data":...}), v1() the Volley form posts and multipart
 * uploads (reply {"status":..,"data":..}). A refused request throws Fail, which becomes the
 * error form of its transport.
 */
class Api {

    /** An error answer: errorType (v2) or code (v1), a message the app shows, an optional action. */
    static class Fail extends RuntimeException {
        final String type, action;

        Fail(String type, String message) {
            this(type, message, null);
        }

        Fail(String type, String message, String action) {
            super(message);
            this.type = type;
            this.action = action;
        }
    }

    private static final Random sRandom = new Random();
    private final State s;

    Api(State state) {
        s = state;
    }

    // ---------------------------------------------------------------- api/v2 (JSON)

    Object v2(String path, JsonObject body) {
        JsonObject user = obj(body, "user");
        Label label = s.label(str(user, "apiKey"));
        try {
            Object data;
            switch (path) {
                case "setup/welcome":
                    data = welcome(label);
                    break;
                case "user/verifyCustomFields":
                    data = verifyCustomFields(label, obj(body, "postData"));
                    break;
                default:
                    data = v2User(path, caller(str(user, "userId"), label), label, body);
            }
            return o("response", o("status", "ok"), "data", data);
        } catch (Fail fail) {
            return o("response", o("status", "error", "errorType", fail.type, "message", fail.getMessage(), "action", fail.action));
        }
    }

    private Object v2User(String path, User me, Label label, JsonObject body) {
        String eventKey = str(body, "eventKey");
        JsonObject postData = obj(body, "postData");
        switch (path) {
            case "setup/appLaunch":
                return appLaunch(me, label);
            case "event/joinNetwork":
                return joinNetwork(me, str(postData, "accessCode"));
            case "user/getUserEvents":
                return userEvents(me, label, str(postData, "type"));
            case "people/getPeople":
                return people(me, event(eventKey));
            case "people/updateCheckIn":
                return checkIn(me, event(eventKey), str(postData, "action"));
            case "people/updateConnection":
                return updateConnection(me, eventKey, str(postData, "action"), str(postData, "toUser"));
            case "user/getUserProfile":
                return userProfile(me, s.events.get(eventKey), str(postData, "userId"));
            case "user/getProfile":
                return profile(me, eventKey);
            case "user/updateProfile":
                return updateProfile(me, eventKey, body);
            case "user/updateAdditionalData":
                return additionalData(me, obj(body, "additionalData"));
            case "user/sendMobileVerificationCode":
                return sendCode(me, str(postData, "phone"), str(postData, "prefix"));
            case "user/verifyMobileCode":
                return verifyCode(me, str(postData, "code"));
            case "event/startCreateEvent":
                return startCreateEvent(me);
            case "event/finishCreateEvent":
                return finishCreateEvent(me, label, postData);
            case "event/updateMemberStatus":
                return memberStatus(me, event(eventKey), str(postData, "updateType"), str(postData, "updateValue"));
            case "feed/getPostBackgrounds":
                return postBackgrounds(event(eventKey));
            case "feed/sharePost":
                return sharePost(me, event(eventKey), postData);
            default:
                throw new Fail("unknownPath", "Unknown request " + path);
        }
    }

    private Object welcome(Label label) {
        List<Object> fields = new ArrayList<>();
        for (CustomField field : label.customFields)
            fields.add(o("identifier", field.identifier, "name", field.name, "type", field.type));
        return o("settings", o("themeColor", label.themeColor, "title", label.title, "description", label.description,
                "logo", label.logoUrl, "loginBackground", label.loginBackgroundUrl, "hasFacebook", label.hasFacebook),
                "customFields", fields);
    }

    /** The label's guest whose every custom field equals the sent value. */
    private Object verifyCustomFields(Label label, JsonObject postData) {
        Map<String, String> sent = new LinkedHashMap<>();
        if (postData != null && postData.has("customFields"))
            for (JsonElement field : postData.getAsJsonArray("customFields"))
                sent.put(str(field.getAsJsonObject(), "identifier"), str(field.getAsJsonObject(), "value"));
        for (Guest guest : s.guests) {
            boolean match = guest.label.equals(label.name) && !label.customFields.isEmpty();
            for (CustomField field : label.customFields) {
                String value = sent.get(field.identifier);
                match &= value != null && value.trim().equalsIgnoreCase(guest.fields.get(field.identifier));
            }
            if (match)
                return o("goTo", s.userByEmail(guest.email) != null ? "login" : "signup", "firstName", guest.firstName,
                        "lastName", guest.lastName, "email", guest.email, "gender", guest.gender, "guestId", guest.id);
        }
        throw new Fail("guestNotFound", "We could not find your invitation. Please check the details.");
    }

    private Object appLaunch(User me, Label label) {
        Event home = s.events.get(label.homeEventKey);
        s.join(me, home);
        List<Object> tabs = new ArrayList<>();
        for (Tab tab : label.tabBar) {
            String count = "";
            if (tab.type.equals("inbox")) count = String.valueOf(s.unreadNotifications(me.id, null));
            if (tab.type.equals("people")) count = String.valueOf(s.incomingRequests(me.id, null));
            tabs.add(o("type", tab.type, "title", tab.title, "action", tab.action, "notificationsCount", count, "selected", false));
        }
        return o("settings", o("Logo", label.logoUrl, "defaultKey", home.key, "defaultPage", label.defaultPage,
                "themeColor", label.themeColor, "headerBgColor", label.headerBgColor, "appType", label.appType,
                "hasIntercom", label.hasIntercom, "showEventCode", label.showEventCode,
                "phoneVerification", phoneVerification(me, label.requirePhoneVerification)),
                "tabBar", tabs, "listButtons", pages(label.listButtons));
    }

    private Object joinNetwork(User me, String code) {
        Event event = code == null ? null : s.eventByCode(code);
        if (event == null) throw new Fail("invalidCode", "There is no event with this code.");
        return o("event", eventData(event, me, s.join(me, event)));
    }

    private Object eventData(Event e, User me, Membership m) {
        return o("eventKey", e.key, "eventId", e.id, "eventAccessCode", e.accessCode, "eventName", e.name,
                "eventType", e.type, "themeColor", e.themeColor, "defaultPage", e.defaultPage, "eventDate", e.date,
                "eventAddress", address(e), "eventLat", e.lat, "eventLon", e.lon, "eventDescription", e.description,
                "eventShortDesc", e.shortDesc, "eventImage", e.imageUrl, "isAdmin", m.isAdmin ? "1" : "0",
                "memberStatus", m.memberStatus, "displayEventInfo", e.displayEventInfo, "allowInvite", e.allowInvite,
                "postAllow", m.isAdmin || e.postAllow, "photoAllow", m.isAdmin || e.photoAllow,
                "videoAllow", m.isAdmin || e.videoAllow, "newNotificationsInbox", s.unreadNotifications(me.id, e.key),
                "newNotificationsPeople", s.incomingRequests(me.id, e.key), "customPages", pages(e.customPages),
                "initPopUp", o("showPopUp", e.showPopUp, "popUpTitle", e.popUpTitle, "popUpURL", e.popUpUrl),
                "phoneVerification", e.requirePhoneVerification && !me.phoneVerified ? phoneVerification(me, true) : null,
                "subLabelKey", e.subLabelKey);
    }

    private Object phoneVerification(User me, boolean required) {
        return o("prefix", me.prefix, "phone", me.phone, "mustVerify", required && !me.phoneVerified);
    }

    private static List<Object> pages(List<Page> pages) {
        List<Object> list = new ArrayList<>();
        for (Page page : pages)
            list.add(o("id", page.id, "type", page.type, "title", page.title, "url", page.url, "action", page.action));
        return list;
    }

    /** "My events" (upcoming and past, the home events left out) or the label's groups. */
    private Object userEvents(User me, Label label, String type) {
        if ("groups".equals(type)) {
            List<Object> mine = new ArrayList<>(), all = new ArrayList<>();
            for (Event e : s.events.values()) {
                if (!e.type.equals("group") || !e.label.equals(label.name)) continue;
                Membership m = s.membership(me.id, e.key);
                all.add(eventNode(e, m));
                if (m != null && !m.memberStatus.equals("notattending")) mine.add(eventNode(e, m));
            }
            return o("events", o("myGroups", mine, "allGroups", all));
        }
        List<Event> upcoming = new ArrayList<>(), past = new ArrayList<>();
        String now = State.now();
        for (Event e : s.events.values())
            if (e.type.equals("event") && !s.isHome(e) && s.membership(me.id, e.key) != null)
                (e.date.compareTo(now) >= 0 ? upcoming : past).add(e);
        Comparator<Event> byDate = new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return a.date.compareTo(b.date);
            }
        };
        Collections.sort(upcoming, byDate);
        Collections.sort(past, Collections.reverseOrder(byDate));
        List<Object> upcomingNodes = new ArrayList<>(), pastNodes = new ArrayList<>();
        for (Event e : upcoming) upcomingNodes.add(eventNode(e, s.membership(me.id, e.key)));
        for (Event e : past) pastNodes.add(eventNode(e, s.membership(me.id, e.key)));
        return o("events", o("upcoming", upcomingNodes, "past", pastNodes));
    }

    private Object eventNode(Event e, Membership m) {
        int newItems = 0;
        for (Item item : s.items.values())
            if (m != null && item.eventKey.equals(e.key) && item.status.equals("active") && item.id > m.lastSeenItemId)
                newItems++;
        return o("name", e.name, "date", e.date, "address", address(e), "access_code", e.accessCode,
                "image", e.imageUrl, "newItems", newItems);
    }

    /** The event's members but the caller: those who asked the caller to connect come apart, first. */
    private Object people(User me, Event e) {
        Membership mine = member(me, e);
        List<User> members = new ArrayList<>();
        for (Membership m : s.members(e.key))
            if (!m.userId.equals(me.id)) members.add(s.users.get(m.userId));
        Collections.sort(members, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return a.name().compareToIgnoreCase(b.name());
            }
        });
        List<Object> all = new ArrayList<>(), connections = new ArrayList<>(), requests = new ArrayList<>();
        for (User u : members) {
            String status = s.connectionStatus(me.id, u.id);
            if (s.requestedBy(u.id, me.id)) requests.add(userProfile(u, "pending"));
            else all.add(userProfile(u, status));
            if (status.equals("active")) connections.add(userProfile(u, status));
        }
        Label label = s.labelByName(e.label);
        return o("myGuest", guest(e, mine), "settings", o("haveCheckIn", e.haveCheckIn, "fbPrefix", label.fbPrefix,
                "linkedinPrefix", label.linkedinPrefix, "twitterPrefix", label.twitterPrefix),
                "allPeople", all, "myConnections", connections, "myRequests", requests);
    }

    private static Object guest(Event e, Membership m) {
        return o("event_id", e.id, "checked_in", m.checkedIn ? "1" : "0");
    }

    private static Object userProfile(User u, String connectionStatus) {
        return o("userId", u.id, "email", u.email, "first_name", u.firstName, "last_name", u.lastName,
                "phone", u.phone.isEmpty() ? "" : "+" + u.prefix + u.phone, "facebook", u.facebook, "linkedin", u.linkedin,
                "twitter", u.twitter, "bio", u.bio, "website", u.website, "profile_photo", u.photoUrl,
                "minibio", u.minibio, "connectionStatus", connectionStatus);
    }

    private Object checkIn(User me, Event e, String action) {
        Membership m = member(me, e);
        if (!e.haveCheckIn) throw new Fail("noCheckIn", "This event has no check-in.");
        m.checkedIn = "checkIn".equals(action);
        return o("myGuest", guest(e, m));
    }

    private Object updateConnection(User me, String eventKey, String action, String toUser) {
        User other = toUser == null ? null : s.users.get(toUser);
        if (other == null || other == me) throw new Fail("userNotFound", "This person is not available.");
        Connection c = s.connection(me.id, other.id);
        if ("addConnection".equals(action) || ("approveConnection".equals(action) && s.requestedBy(other.id, me.id)))
            s.requestConnection(me, other.id, eventKey);
        else if (("rejectConnection".equals(action) && s.requestedBy(other.id, me.id)) || "removeConnection".equals(action))
            s.connections.remove(c);
        else if (!"approveConnection".equals(action) && !"rejectConnection".equals(action))
            throw new Fail("invalidAction", "Unknown action " + action);
        return o("connectionStatus", s.connectionStatus(me.id, other.id));
    }

    /** Another person's card, their photos and the posts they cheered, in the event. */
    private Object userProfile(User me, Event e, String userId) {
        User person = userId == null ? null : s.users.get(userId);
        if (person == null) throw new Fail("userNotFound", "This person is not available.");
        List<Object> photos = new ArrayList<>(), cheers = new ArrayList<>();
        for (Item item : newestFirst())
            if (e != null && item.eventKey.equals(e.key) && item.status.equals("active")) {
                if (item.userId.equals(person.id)) photos.add(item(item, me));
                if (item.likers.contains(person.id)) cheers.add(item(item, me));
            }
        return o("profile", userProfile(person, s.connectionStatus(me.id, person.id)), "photos", photos, "cheers", cheers);
    }

    private Object profile(User me, String eventKey) {
        Membership m = eventKey == null ? null : s.membership(me.id, eventKey);
        return o("profile", o("firstName", me.firstName, "lastName", me.lastName, "email", me.email, "website", me.website,
                "facebook", me.facebook, "facebookName", me.facebookName, "linkedin", me.linkedin, "twitter", me.twitter,
                "country", me.country, "phone", me.phone, "image", me.photoUrl, "birthday", me.birthday, "gender", me.gender,
                "bio", me.bio, "minibio", me.minibio, "prefix", me.prefix, "linkedinSummary", me.linkedinSummary,
                "linkedinHeadline", me.linkedinHeadline),
                "settings", o("language", me.language, "eventSettings", m == null ? null : o(
                        "notificationsAdminPhoto", m.adminPhoto, "notificationsAdminJoin", m.adminJoin,
                        "notificationsAdminRsvp", m.adminRsvp, "notificationsCheers", m.cheers,
                        "notificationsComments", m.comments, "notificationsHostMessage", m.hostMessage, "isAdmin", m.isAdmin)));
    }

    /**
     * Saves the profile fields sent (null = unchanged, "" = cleared), the language and, for a member
     * of eventKey, the notification switches. With an "event" object (EventData keys) it is instead
     * the edit of event eventKey by one of its admins.
     */
    private Object updateProfile(User me, String eventKey, JsonObject body) {
        JsonObject edit = obj(body, "event");
        if (edit != null) {
            editEvent(me, event(eventKey), edit);
            return o("phoneChanged", false);
        }
        JsonObject p = obj(body, "profile");
        if (p != null) {
            String phone = str(p, "phone"), prefix = str(p, "prefix"), birthday = str(p, "birthday");
            if ((phone != null && !phone.equals(me.phone)) || (prefix != null && !prefix.equals(me.prefix)))
                me.phoneVerified = false;
            me.phone = or(phone, me.phone);
            me.prefix = or(prefix, me.prefix);
            me.firstName = or(str(p, "firstName"), me.firstName);
            me.lastName = or(str(p, "lastName"), me.lastName);
            me.website = or(str(p, "website"), me.website);
            me.facebook = or(str(p, "facebook"), me.facebook);
            me.facebookName = or(str(p, "facebookName"), me.facebookName);
            me.linkedin = or(str(p, "linkedin"), me.linkedin);
            me.twitter = or(str(p, "twitter"), me.twitter);
            me.country = or(str(p, "country"), me.country);
            me.gender = or(str(p, "gender"), me.gender);
            me.bio = or(str(p, "bio"), me.bio);
            me.minibio = or(str(p, "minibio"), me.minibio);
            me.linkedinSummary = or(str(p, "linkedinSummary"), me.linkedinSummary);
            me.linkedinHeadline = or(str(p, "linkedinHeadline"), me.linkedinHeadline);
            if (birthday != null) me.birthday = birthday.isEmpty() ? "" : or(date(birthday), me.birthday);
        }
        JsonObject settings = obj(body, "settings");
        me.language = or(str(settings, "language"), me.language);
        JsonObject switches = obj(settings, "eventSettings");
        Membership m = eventKey == null ? null : s.membership(me.id, eventKey);
        if (m != null && switches != null) {
            m.adminPhoto = bool(switches, "notificationsAdminPhoto");
            m.adminJoin = bool(switches, "notificationsAdminJoin");
            m.adminRsvp = bool(switches, "notificationsAdminRsvp");
            m.cheers = bool(switches, "notificationsCheers");
            m.comments = bool(switches, "notificationsComments");
            m.hostMessage = bool(switches, "notificationsHostMessage");
        }
        return o("phoneChanged", false);
    }

    private void editEvent(User me, Event e, JsonObject edit) {
        Membership m = s.membership(me.id, e.key);
        if (m == null || !m.isAdmin) throw new Fail("notAdmin", "Only the event's admins can edit it.");
        String name = str(edit, "eventName"), date = str(edit, "eventDate");
        if (name != null && name.trim().isEmpty()) throw new Fail("missingName", "Please enter the event's name.");
        if (date != null && dateTime(date) == null) throw new Fail("invalidDate", "Please choose the event's date and time.");
        e.name = or(name == null ? null : name.trim(), e.name);
        e.date = or(date == null ? null : dateTime(date), e.date);
        e.description = or(str(edit, "eventDescription"), e.description);
        e.address = or(str(edit, "eventAddress"), e.address);
        e.lat = or(str(edit, "eventLat"), e.lat);
        e.lon = or(str(edit, "eventLon"), e.lon);
    }

    private Object additionalData(User me, JsonObject data) {
        String recruitment = date(str(data, "recruitmentDate")), birthday = date(str(data, "birthday"));
        me.recruitmentDate = or(recruitment, me.recruitmentDate);
        me.birthday = or(birthday, me.birthday);
        return null;
    }

    /** Issues a 5-digit code for the phone; there is no SMS, so it is printed (and kept in the user's pendingCode). */
    private Object sendCode(User me, String phone, String prefix) {
        if (phone == null || !phone.matches("\\d{7,}") || prefix == null || prefix.trim().isEmpty())
            throw new Fail("invalidPhone", "Please enter a valid phone number.");
        me.pendingPhone = phone;
        me.pendingPrefix = prefix.trim();
        me.pendingCode = String.format(Locale.US, "%05d", sRandom.nextInt(100000));
        System.out.println("StubServer: SMS to +" + me.pendingPrefix + " " + phone + ": your code is " + me.pendingCode);
        return null;
    }

    private Object verifyCode(User me, String code) {
        if (me.pendingCode == null || code == null || !me.pendingCode.equals(code.trim()))
            throw new Fail("wrongCode", "The code is wrong. Please try again.");
        me.phone = me.pendingPhone;
        me.prefix = me.pendingPrefix;
        me.phoneVerified = true;
        me.pendingCode = null;
        return null;
    }

    /** Wizard defaults: a free access code made from the user's first name. */
    private Object startCreateEvent(User me) {
        String stem = me.firstName.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
        stem = stem.isEmpty() ? "EVENT" : stem.substring(0, Math.min(stem.length(), 8));
        int n = 1;
        while (s.eventByCode(stem + n) != null) n++;
        return o("createEvent", o("eventCode", stem + n, "demoEvent", StubServer.BASE + "/pages/demo_event.html",
                "defaultBg", StubServer.BASE + "/static/create_event_bg.png",
                "defaultText", StubServer.BASE + "/static/create_event_text.png"));
    }

    private Object finishCreateEvent(User me, Label label, JsonObject postData) {
        String name = str(postData, "eventName"), code = str(postData, "eventCode"), date = dateTime(str(postData, "eventDate"));
        if (name == null || name.trim().isEmpty()) throw new Fail("missingName", "Please enter the event's name.");
        if (code == null || !code.matches("[A-Za-z0-9_-]+"))
            throw new Fail("invalidCode", "The code may hold only letters, digits, - and _.");
        if (s.eventByCode(code) != null) throw new Fail("codeTaken", "This code is taken, please choose another one.");
        if (date == null) throw new Fail("invalidDate", "Please choose the event's date and time.");
        String id = s.nextId();
        Event e = s.addEvent(id, "evt" + id + "-" + code.toLowerCase(Locale.US), code, "event", name.trim(), me.id, date);
        e.address = or(str(postData, "address"), "");
        e.lat = or(str(postData, "lat"), "");
        e.lon = or(str(postData, "lon"), "");
        e.themeColor = label.themeColor;
        e.label = label.name;
        s.join(me, e);
        return o("eventKey", e.key, "eventCode", e.accessCode);
    }

    /** RSVP of events, join/leave of groups; the answer is the member status the app knows. */
    private Object memberStatus(User me, Event e, String updateType, String value) {
        String status = "joinGroup".equals(value) ? "attending" : "leaveGroup".equals(value) ? "notattending" : value;
        if (!"attending".equals(status) && !"notattending".equals(status) && !"pending".equals(status))
            throw new Fail("invalidStatus", "Unknown status " + value);
        s.join(me, e).memberStatus = status;
        return o("updateType", updateType, "updateValue", status);
    }

    private Object postBackgrounds(Event e) {
        List<String> urls = new ArrayList<>();
        for (String colour : s.labelByName(e.label).postBackgrounds)
            urls.add(StubServer.BASE + "/static/post_backgrounds/" + colour + ".png");
        return urls;
    }

    /** A text post (unless an admin keeps it off the feed) and, for an admin's pushAll, a message to every member. */
    private Object sharePost(User me, Event e, JsonObject postData) {
        Membership m = member(me, e);
        if (!e.postAllow && !m.isAdmin) throw new Fail("postNotAllowed", "Posting is closed in this event.");
        String raw = or(str(postData, "rawData"), "");
        if (raw.trim().isEmpty()) throw new Fail("emptyPost", "Please write something.");
        Item item = null;
        if (!postData.has("postToFeed") || bool(postData, "postToFeed")) {
            String background = or(str(postData, "imageUrl"), "");
            if (background.isEmpty()) background = StubServer.BASE + "/static/post_backgrounds/ffffff.png";
            item = s.addItem(e, me, "text", or(str(postData, "text"), raw), background, background);
            item.rawData = raw;
        }
        if (m.isAdmin && bool(postData, "pushAll"))
            for (Membership member : s.members(e.key))
                if (!member.userId.equals(me.id) && member.hostMessage)
                    s.notify(member.userId, e.key, "event", me, raw, "");
        return item == null ? null : item(item, me);
    }

    // ---------------------------------------------------------------- api (forms and uploads)

    Object v1(String path, String[] args, Map<String, String> f, Map<String, StubServer.Upload> files) {
        try {
            switch (path) {
                case "user/addUser":
                    return addUser(f);
                case "user/login":
                    return login(f);
                case "event/getEventPublicAlbum":
                    return feed(event(args[1]), caller(f.get("user_id"), null), f.get("lastItemId"), f.get("type"));
                case "album/getAlbums":
                    return albums(event(args[0]));
                case "album/reportItem":
                    return report(event(args[0]), caller(f.get("user_id"), null), f.get("item_id"));
                case "album/getPhotoFeed":
                    return photoFeed(event(args[0]), caller(f.get("user_id"), null), f.get("item_id"));
                case "album/postComment":
                    return postComment(event(args[0]), caller(f.get("user_id"), null), f);
                case "album/like":
                case "album/unlike":
                    return like(event(args[0]), caller(f.get("user_id"), null), f.get("item_id"), path.equals("album/like"));
                case "user/getNotifications":
                    return notifications(caller(f.get("user_id"), null), f.get("event_key"));
                case "user/markNotifRead":
                case "user/deleteNotification":
                    return updateNotification(caller(f.get("user_id"), null), f.get("notif_id"), path.equals("user/deleteNotification"));
                case "album/do_upload":
                    return upload(event(args[0]), caller(f.get("user_id"), null), f, files);
                case "user/profilePhoto":
                    return profilePhoto(caller(f.get("user_id"), null), files.get("photo"));
                case "event/updateCoverPhoto":
                    return coverPhoto(event(args[1]), caller(f.get("user_id"), null), files.get("photo"));
                default:
                    throw new Fail("unknownPath", "Unknown request " + path);
            }
        } catch (Fail fail) {
            return o("status", "error", "code", fail.type, "message", fail.getMessage());
        }
    }

    /**
     * Sign-up by e-mail, or by Facebook (a known e-mail then just gains the access token as a password, and is
     * answered "e-mail exists", so the app logs in without asking a new user's additional data).
     */
    private Object addUser(Map<String, String> f) {
        String email = or(f.get("email"), "").trim();
        boolean facebook = "fb".equals(f.get("type"));
        User user = s.userByEmail(email);
        boolean known = user != null;
        if (known && !facebook) throw new Fail("email_exists", "This e-mail address is already registered.");
        if (user == null) {
            String password = or(f.get("password"), "");
            if (!facebook && (password.length() < 6 || password.length() > 35))
                throw new Fail("invalid_password", "The password must have 6 to 35 characters.");
            user = new User();
            user.id = s.nextId();
            user.email = email;
            user.password = facebook ? null : password;
            user.firstName = or(f.get("first_name"), "");
            user.lastName = or(f.get("last_name"), "");
            user.gender = or(f.get("gender"), "unknown");
            user.birthday = or(date(f.get("birthday")), "");
            user.photoUrl = StubServer.BASE + "/static/avatar_" + user.id + ".png";
            s.users.put(user.id, user);
            s.join(user, s.events.get(s.labelByName(f.get("label")).homeEventKey));
        }
        if (facebook && f.get("access_token") != null) user.fbTokens.add(f.get("access_token"));
        if (known) throw new Fail("email_exists", "This e-mail address is already registered.");
        joinGuestEvents(user, f.get("guestId"));
        return o("status", "ok", "data", user.id, "photo", user.photoUrl);
    }

    private Object login(Map<String, String> f) {
        User user = s.userByEmail(or(f.get("identity"), ""));
        String password = or(f.get("password"), "").trim();
        if (user == null || !(password.equals(user.password) || user.fbTokens.contains(password)))
            throw new Fail("wrong_credentials", "Wrong e-mail or password.");
        joinGuestEvents(user, f.get("guestId"));
        boolean host = false;
        for (Event e : s.events.values()) host |= user.id.equals(e.ownerId);
        return o("status", "ok", "data", o("id", user.id, "first_name", user.firstName, "last_name", user.lastName,
                "photo", user.photoUrl, "gender", user.gender, "is_host", host));
    }

    /** A guest found on the welcome screen brings the user into the events the guest was invited to. */
    private void joinGuestEvents(User user, String guestId) {
        for (Guest guest : s.guests)
            if (guest.id.equals(guestId))
                for (String key : guest.eventKeys) s.join(user, s.events.get(key)).memberStatus = "attending";
    }

    /** A page of 20 items, newest first; loadMore continues below lastItemId (nothing below "", the list's start). */
    private Object feed(Event e, User me, String lastItemId, String type) {
        boolean more = "loadMore".equals(type);
        int below = lastItemId != null && lastItemId.matches("\\d+") ? Integer.parseInt(lastItemId) : 0;
        Membership m = s.membership(me.id, e.key);
        List<Object> page = new ArrayList<>();
        for (Item item : newestFirst()) {
            if (!item.eventKey.equals(e.key)) continue;
            if (m != null) m.lastSeenItemId = Math.max(m.lastSeenItemId, item.id);
            if (visible(item, me) && (!more || item.id < below) && page.size() < 20)
                page.add(item(item, me));
        }
        boolean admin = m != null && m.isAdmin;
        return o("status", "ok", "settings", o("photoAllow", admin || e.photoAllow, "postAllow", admin || e.postAllow,
                "videoAllow", admin || e.videoAllow, "videoLength", e.videoLength), "data", page);
    }

    private Object albums(Event e) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> album : e.albums.entrySet())
            list.add(o("id", album.getKey(), "name", album.getValue(), "event_id", e.id));
        return o("status", "ok", "data", list);
    }

    /** The owner's (or an admin's) delete, anybody else's report, which hides the item from them. */
    private Object report(Event e, User me, String itemId) {
        Item item = item(e, me, itemId);
        Membership m = s.membership(me.id, e.key);
        if (item.userId.equals(me.id) || (m != null && m.isAdmin)) {
            item.status = "deleted";
            return o("status", "ok", "message", "The post was deleted.");
        }
        item.reporters.add(me.id);
        return o("status", "ok", "message", "Thank you, the post was reported.");
    }

    private Object photoFeed(Event e, User me, String itemId) {
        Item item = item(e, me, itemId);
        List<Object> comments = new ArrayList<>(), likes = new ArrayList<>();
        for (int i = s.comments.size() - 1; i >= 0; i--) {
            Comment c = s.comments.get(i);
            User u = s.users.get(c.userId);
            if (c.itemId.equals(String.valueOf(item.id)))
                comments.add(o("comment", c.comment, "uploader", u.name(), "uploader_photo", u.photoUrl, "date", c.date, "user_id", u.id));
        }
        for (String userId : item.likers) {
            User u = s.users.get(userId);
            likes.add(o("uploader", u.name(), "uploader_photo", u.photoUrl, "user_id", u.id));
        }
        return o("status", "ok", "data", o("item", item(item, me), "item_comments", comments, "item_likes", likes));
    }

    private Object postComment(Event e, User me, Map<String, String> f) {
        Item item = item(e, me, f.get("item_id"));
        String raw = or(f.get("rawData"), "");
        if (raw.trim().isEmpty()) throw new Fail("emptyComment", "Please write a comment.");
        s.comment(item, me, or(f.get("comment"), raw), raw);
        return o("status", "ok");
    }

    private Object like(Event e, User me, String itemId, boolean like) {
        Item item = item(e, me, itemId);
        if (like) s.like(item, me);
        else item.likers.remove(me.id);
        return o("status", "ok");
    }

    /** The inbox: on the home event every notification of the user, else those of the event. */
    private Object notifications(User me, String eventKey) {
        Event event = eventKey == null ? null : s.events.get(eventKey);
        boolean all = event != null && s.isHome(event);
        List<Object> list = new ArrayList<>();
        for (int i = s.notifications.size() - 1; i >= 0; i--) {
            Notification n = s.notifications.get(i);
            if (!n.userId.equals(me.id) || n.deleted || !(all || (eventKey != null && eventKey.equals(n.eventKey)))) continue;
            Event e = n.eventKey == null ? null : s.events.get(n.eventKey);
            list.add(o("id", n.id, "type", n.type, "action_title", n.actionTitle, "msg_url", n.msgUrl, "date", n.date,
                    "status", n.status, "photo", n.photoUrl, "access_code", e == null ? null : e.accessCode,
                    "event_name", e == null ? null : e.name, "image", n.targetId));
        }
        return o("status", "ok", "data", list);
    }

    private Object updateNotification(User me, String notificationId, boolean delete) {
        for (Notification n : s.notifications)
            if (n.id.equals(notificationId) && n.userId.equals(me.id)) {
                if (delete) n.deleted = true;
                else n.status = "read";
                return o("status", "ok");
            }
        throw new Fail("notFound", "There is no such notification.");
    }

    /** A photo or video posted to the event's feed (pending when the event moderates members' uploads). */
    private Object upload(Event e, User me, Map<String, String> f, Map<String, StubServer.Upload> files) {
        Membership m = member(me, e);
        StubServer.Upload file = files.get("photo");
        if (file == null) throw new Fail("noFile", "No file was sent.");
        boolean movie = "movie".equals(f.get("type"));
        if (!m.isAdmin && (movie ? !e.videoAllow : !e.photoAllow))
            throw new Fail("notAllowed", movie ? "Videos are closed in this event." : "Photos are closed in this event.");
        String url = s.addMedia(file.bytes, extension(file.fileName, movie ? "mp4" : "jpg"));
        StubServer.Upload thumb = files.get("videoThumb");
        String thumbUrl = movie && thumb != null ? s.addMedia(thumb.bytes, "jpg") : url;
        Item item = s.addItem(e, me, movie ? "movie" : "photo", or(f.get("comment"), ""), url, thumbUrl);
        item.rawData = or(f.get("rawData"), "");
        item.albumId = or(f.get("album_id"), "").isEmpty() ? "1" : f.get("album_id");
        item.width = or(f.get("img_width"), item.width);
        item.height = or(f.get("img_height"), item.height);
        if (e.moderateUploads && !m.isAdmin) item.status = "pending";
        return o("status", "ok", "message", item.status.equals("pending") ? "Thanks! Your post shows once the organizers approve it." : "Uploaded.",
                "data", item(item, me));
    }

    private Object profilePhoto(User me, StubServer.Upload photo) {
        if (photo == null) throw new Fail("noFile", "No file was sent.");
        me.photoUrl = s.addMedia(photo.bytes, extension(photo.fileName, "jpg"));
        return o("status", "ok", "data", o("photo", me.photoUrl));
    }

    private Object coverPhoto(Event e, User me, StubServer.Upload photo) {
        Membership m = s.membership(me.id, e.key);
        if (m == null || !m.isAdmin) throw new Fail("notAdmin", "Only the event's admins can change its cover.");
        if (photo == null) throw new Fail("noFile", "No file was sent.");
        e.imageUrl = s.addMedia(photo.bytes, extension(photo.fileName, "jpg"));
        return o("status", "ok", "data", e.imageUrl, "message", "Saved");
    }

    // ---------------------------------------------------------------- shared

    /** The caller by the user id the app sends: unknown ids get the "logout" error, pending users "pending". */
    private User caller(String userId, Label label) {
        User user = userId == null ? null : s.users.get(userId);
        Label l = label != null ? label : s.label(null);
        if (user == null) throw new Fail("logout", "Your session has ended. Please log in again.", l.adminEmail);
        if (user.status.equals("pending")) throw new Fail("pending", "Your account is waiting for approval.", l.adminEmail);
        return user;
    }

    private Event event(String key) {
        Event event = key == null ? null : s.events.get(key);
        if (event == null) throw new Fail("invalidEvent", "This event is not available.");
        return event;
    }

    private Membership member(User me, Event e) {
        Membership m = s.membership(me.id, e.key);
        if (m == null) throw new Fail("notMember", "Please join the event first.");
        return m;
    }

    private Item item(Event e, User me, String itemId) {
        Item item = itemId != null && itemId.matches("\\d+") ? s.items.get(Integer.parseInt(itemId)) : null;
        if (item == null || !item.eventKey.equals(e.key) || !visible(item, me))
            throw new Fail("itemNotFound", "This post is not available.");
        return item;
    }

    /** Active items, and the user's own pending ones, unless the user reported them. */
    private static boolean visible(Item item, User me) {
        return (item.status.equals("active") || (item.status.equals("pending") && item.userId.equals(me.id)))
                && !item.reporters.contains(me.id);
    }

    private List<Item> newestFirst() {
        List<Item> list = new ArrayList<>(s.items.values());
        Collections.reverse(list);
        return list;
    }

    /** A feed item as every feed reader of the app takes it: all values strings. */
    private Object item(Item item, User me) {
        User owner = s.users.get(item.userId);
        return o("id", String.valueOf(item.id), "user_id", item.userId, "type", item.type, "comment", item.comment,
                "comments", String.valueOf(item.comments), "likes", String.valueOf(item.likers.size()),
                "isLike", item.likers.contains(me.id) ? "1" : "0", "uploader", owner.name(),
                "uploader_photo", owner.photoUrl, "date", item.date, "url", item.url, "thumb_url", item.thumbUrl,
                "width", item.width, "height", item.height, "status", item.status);
    }

    private static String address(Event e) {
        return e.address.isEmpty() ? "0" : e.address;
    }

    private static String extension(String fileName, String fallback) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? fallback : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** yyyy-M-d (pickers) or M/d/yyyy (Facebook) as yyyy-MM-dd; null if it is neither. */
    static String date(String text) {
        if (text == null) return null;
        Matcher iso = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(text.trim());
        if (iso.matches())
            return String.format(Locale.US, "%s-%02d-%02d", iso.group(1), Integer.parseInt(iso.group(2)), Integer.parseInt(iso.group(3)));
        Matcher us = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matcher(text.trim());
        if (us.matches())
            return String.format(Locale.US, "%s-%02d-%02d", us.group(3), Integer.parseInt(us.group(1)), Integer.parseInt(us.group(2)));
        return null;
    }

    /** "yyyy-M-d H:mm[:ss] [AM|PM]" as yyyy-MM-dd HH:mm:ss; null if it is not that. */
    static String dateTime(String text) {
        if (text == null) return null;
        Matcher m = Pattern.compile("(\\d{4}-\\d{1,2}-\\d{1,2})\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*([AaPp][Mm])?")
                .matcher(text.trim());
        if (!m.matches()) return null;
        int hour = Integer.parseInt(m.group(2)) % (m.group(5) != null ? 12 : 24);
        if (m.group(5) != null && m.group(5).toLowerCase(Locale.US).equals("pm")) hour += 12;
        return String.format(Locale.US, "%s %02d:%s:%s", date(m.group(1)), hour, m.group(3),
                m.group(4) != null ? m.group(4) : "00");
    }

    static Map<String, Object> o(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static JsonObject obj(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonPrimitive() ? parent.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonPrimitive() && parent.get(key).getAsBoolean();
    }

    private static String or(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
