package com.mivono.appyvent.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in backend holds, in memory, and the seed it starts from. Requests read and
 * change it one at a time, under the StubServer.class lock.
 */
public class State {

    public static class Label {
        public String apiKey, name, themeColor, headerBgColor, logoUrl, loginBackgroundUrl, title, description,
                adminEmail, homeEventKey, appType, defaultPage, fbPrefix, linkedinPrefix, twitterPrefix;
        public boolean hasFacebook, showEventCode, hasIntercom, requirePhoneVerification;
        public List<CustomField> customFields = new ArrayList<>();
        public List<Tab> tabBar = new ArrayList<>();
        public List<Page> listButtons = new ArrayList<>();
        public List<String> postBackgrounds = new ArrayList<>();
    }

    public static class CustomField {
        public String identifier, name, type;
    }

    /** A bottom tab of the home screen; action is a URL (webview) or an access code (event). */
    public static class Tab {
        public String type, title, action;
    }

    /** A row of a "More" list (label list buttons, event custom pages); action is an access code for type "event". */
    public static class Page {
        public String id, type, title, url, action;
    }

    /** An invited guest, found by the label's custom fields on the welcome screen. */
    public static class Guest {
        public String id, label, firstName, lastName, email, gender;
        public Map<String, String> fields = new HashMap<>();
        public List<String> eventKeys = new ArrayList<>();
    }

    public static class User {
        public String id, email, password, firstName, lastName, gender, birthday = "", photoUrl,
                phone = "", prefix = "", country = "", website = "", bio = "", minibio = "", facebook = "",
                facebookName = "", twitter = "", linkedin = "", linkedinSummary = "", linkedinHeadline = "",
                language = "en", recruitmentDate = "", status = "active", pendingPhone, pendingPrefix, pendingCode;
        public boolean phoneVerified;
        public Set<String> fbTokens = new LinkedHashSet<>();

        public String name() {
            return firstName + " " + lastName;
        }
    }

    /** An event or a group (type "event" / "group"). */
    public static class Event {
        public String id, key, accessCode, type, name, description = "", shortDesc = "", date,
                address = "", lat = "", lon = "", imageUrl, themeColor, ownerId, label, subLabelKey = "",
                defaultPage = "feed", popUpTitle = "", popUpUrl = "";
        public boolean displayEventInfo = true, allowInvite = true, postAllow = true, photoAllow = true,
                videoAllow = true, haveCheckIn, requirePhoneVerification, moderateUploads, showPopUp;
        public int videoLength = 30;
        public List<Page> customPages = new ArrayList<>();
        public Map<String, String> albums = new LinkedHashMap<>();
    }

    /** A user in an event: the guest id the app sees is the membership id. */
    public static class Membership {
        public String id, userId, eventKey, memberStatus = "pending";
        public boolean isAdmin, checkedIn;
        public boolean cheers = true, comments = true, hostMessage = true, adminPhoto = true, adminJoin = true,
                adminRsvp = true;
        /** Highest feed item id the member has seen, for the "new items" badge. */
        public int lastSeenItemId;
    }

    public static class Item {
        public int id;
        public String eventKey, albumId = "1", userId, type, comment = "", rawData = "", url, thumbUrl,
                width = "600", height = "600", date, status = "active";
        public Set<String> likers = new LinkedHashSet<>();
        public Set<String> reporters = new LinkedHashSet<>();
        public int comments;
    }

    public static class Comment {
        public String id, itemId, userId, comment, rawData, date;
    }

    /** One record per pair of users: a pending request from -> to, or an active connection. */
    public static class Connection {
        public String fromUserId, toUserId, status;
    }

    public static class Notification {
        public String id, userId, eventKey, type, actionTitle, msgUrl = "", photoUrl, targetId = "",
                status = "new", date;
        public boolean deleted;
    }


    public final Map<String, Label> labels = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Event> events = new LinkedHashMap<>();
    public final List<Membership> memberships = new ArrayList<>();
    public final Map<Integer, Item> items = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Connection> connections = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Guest> guests = new ArrayList<>();
    /** Uploaded files by name, served at /media/<name>. */
    public final Map<String, byte[]> media = new HashMap<>();
    private int mSeq = 100;

    String nextId() {
        return String.valueOf(++mSeq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- look-ups

    /** The label named by a request's apiKey (a sub-label key), else the app's own label. */
    Label label(String apiKey) {
        Label label = apiKey == null ? null : labels.get(apiKey);
        return label != null ? label : labels.get(StubServer.APP_KEY);
    }

    Label labelByName(String name) {
        for (Label label : labels.values())
            if (label.name.equals(name)) return label;
        return labels.get(StubServer.APP_KEY);
    }

    User userByEmail(String email) {
        for (User user : users.values())
            if (user.email.equalsIgnoreCase(email.trim())) return user;
        return null;
    }

    Event eventByCode(String code) {
        for (Event event : events.values())
            if (event.accessCode.equalsIgnoreCase(code.trim())) return event;
        return null;
    }

    boolean isHome(Event event) {
        for (Label label : labels.values())
            if (event.key.equals(label.homeEventKey)) return true;
        return false;
    }

    Membership membership(String userId, String eventKey) {
        for (Membership m : memberships)
            if (m.userId.equals(userId) && m.eventKey.equals(eventKey)) return m;
        return null;
    }

    /** The user's membership in the event, made on first entry (owners are admins and attend). */
    Membership join(User user, Event event) {
        Membership m = membership(user.id, event.key);
        if (m == null) {
            m = new Membership();
            m.id = nextId();
            m.userId = user.id;
            m.eventKey = event.key;
            m.isAdmin = user.id.equals(event.ownerId);
            m.memberStatus = m.isAdmin || isHome(event) ? "attending" : "pending";
            memberships.add(m);
        }
        return m;
    }

    List<Membership> members(String eventKey) {
        List<Membership> list = new ArrayList<>();
        for (Membership m : memberships)
            if (m.eventKey.equals(eventKey)) list.add(m);
        return list;
    }

    Connection connection(String a, String b) {
        for (Connection c : connections)
            if ((c.fromUserId.equals(a) && c.toUserId.equals(b)) || (c.fromUserId.equals(b) && c.toUserId.equals(a)))
                return c;
        return null;
    }

    /** The connection between the two as the viewer sees it: active, pending (asked by the viewer) or notConnected. */
    String connectionStatus(String viewerId, String otherId) {
        if (viewerId.equals(otherId)) return "active";
        Connection c = connection(viewerId, otherId);
        if (c == null) return "notConnected";
        if (c.status.equals("active") || c.fromUserId.equals(viewerId)) return c.status;
        return "notConnected";
    }

    boolean requestedBy(String fromId, String toId) {
        Connection c = connection(fromId, toId);
        return c != null && c.status.equals("pending") && c.fromUserId.equals(fromId);
    }

    int unreadNotifications(String userId, String eventKey) {
        int count = 0;
        for (Notification n : notifications)
            if (n.userId.equals(userId) && !n.deleted && n.status.equals("new")
                    && (eventKey == null || eventKey.equals(n.eventKey))) count++;
        return count;
    }

    /** Pending requests to the user, from members of the event (any event when eventKey is null). */
    int incomingRequests(String userId, String eventKey) {
        int count = 0;
        for (Connection c : connections)
            if (c.toUserId.equals(userId) && c.status.equals("pending")
                    && (eventKey == null || membership(c.fromUserId, eventKey) != null)) count++;
        return count;
    }

    // ---------------------------------------------------------------- changes

    /** Keeps an upload and gives the URL it is served back at. */
    String addMedia(byte[] bytes, String ext) {
        String name = nextId() + "." + ext;
        media.put(name, bytes);
        return StubServer.BASE + "/media/" + name;
    }

    Notification notify(String toUserId, String eventKey, String type, User actor, String title, String targetId) {
        Notification n = new Notification();
        n.id = nextId();
        n.userId = toUserId;
        n.eventKey = eventKey;
        n.type = type;
        n.actionTitle = title;
        n.photoUrl = actor.photoUrl;
        n.targetId = targetId;
        n.date = now();
        notifications.add(n);
        return n;
    }

    Item addItem(Event event, User user, String type, String comment, String url, String thumbUrl) {
        Item item = new Item();
        item.id = ++mSeq;
        item.eventKey = event.key;
        item.userId = user.id;
        item.type = type;
        item.comment = comment;
        item.rawData = comment;
        item.url = url;
        item.thumbUrl = thumbUrl;
        item.date = now();
        items.put(item.id, item);
        return item;
    }

    /** Adds a like; the owner hears of it once, unless it is their own item or they turned cheers off. */
    void like(Item item, User user) {
        if (!item.likers.add(user.id) || item.userId.equals(user.id)) return;
        Membership owner = membership(item.userId, item.eventKey);
        if (owner == null || owner.cheers)
            notify(item.userId, item.eventKey, "cheers", user, user.name() + " cheered your post", String.valueOf(item.id));
    }

    void comment(Item item, User user, String comment, String rawData) {
        Comment c = new Comment();
        c.id = nextId();
        c.itemId = String.valueOf(item.id);
        c.userId = user.id;
        c.comment = comment;
        c.rawData = rawData;
        c.date = now();
        comments.add(c);
        item.comments++;
        Membership owner = membership(item.userId, item.eventKey);
        if (!item.userId.equals(user.id) && (owner == null || owner.comments))
            notify(item.userId, item.eventKey, "comment", user, user.name() + " commented on your post", c.itemId);
    }

    /** A request from one user to another, or, if the other already asked, the connection. */
    String requestConnection(User from, String toUserId, String eventKey) {
        Connection c = connection(from.id, toUserId);
        if (c == null) {
            c = new Connection();
            c.fromUserId = from.id;
            c.toUserId = toUserId;
            c.status = "pending";
            connections.add(c);
            notify(toUserId, eventKey, "profile", from, from.name() + " wants to connect with you", from.id);
        } else if (c.status.equals("pending") && c.toUserId.equals(from.id)) {
            c.status = "active";
            notify(toUserId, eventKey, "profile", from, from.name() + " accepted your request", from.id);
        }
        return connectionStatus(from.id, toUserId);
    }

    // ---------------------------------------------------------------- seed

    /** A fresh state: one label (and a sub-label), four users, events and groups, a feed, a few requests. */
    static State seed() {
        State s = new State();
        String base = StubServer.BASE;

        Label app = new Label();
        app.apiKey = StubServer.APP_KEY;
        app.name = StubServer.LABEL;
        app.themeColor = "#906094";
        app.headerBgColor = "#906094";
        app.logoUrl = base + "/static/logo.png";
        app.loginBackgroundUrl = base + "/static/login_background.png";
        app.title = "Welcome to Appyvent";
        app.description = "Your events, your people, one app.";
        app.adminEmail = "admin@appyvent.test";
        app.homeEventKey = "evt1-home";
        app.appType = "multi";
        app.defaultPage = "feed";
        app.hasFacebook = true;
        app.showEventCode = true;
        app.fbPrefix = base + "/pages/facebook.html?id={value}";
        app.linkedinPrefix = base + "/pages/linkedin.html?id={value}";
        app.twitterPrefix = base + "/pages/twitter.html?id={value}";
        app.tabBar.add(tab("feed", "", ""));
        app.tabBar.add(tab("events", "", ""));
        app.tabBar.add(tab("groups", "", ""));
        app.tabBar.add(tab("inbox", "", ""));
        app.tabBar.add(tab("people", "", ""));
        app.tabBar.add(tab("more", "", ""));
        app.tabBar.add(tab("me", "", ""));
        app.tabBar.add(tab("webview", "How it works", base + "/pages/how_it_works.html"));
        app.tabBar.add(tab("event", "Summer Party", "PARTY1"));
        app.tabBar.add(tab("createEvent", "", ""));
        app.listButtons.add(page("1", "webview", "About", base + "/pages/about.html"));
        app.listButtons.add(page("2", "event", "Summer Party", null));
        app.listButtons.get(1).action = "PARTY1";
        app.listButtons.add(page("3", "events", "tab_title_events", null));
        app.listButtons.add(page("4", "qr", "Scan a code", null));
        app.postBackgrounds.addAll(Arrays.asList("ffffff", "906094", "2196f3", "4caf50", "ff9800", "f44336", "000000"));
        s.labels.put(app.apiKey, app);

        // A sub-label: entering its event re-brands the home; its welcome asks for an employee number.
        Label acme = new Label();
        acme.apiKey = "acme-android";
        acme.name = "acme";
        acme.themeColor = "#1565c0";
        acme.headerBgColor = "#0d47a1";
        acme.logoUrl = base + "/static/acme_logo.png";
        acme.loginBackgroundUrl = base + "/static/acme_background.png";
        acme.title = "Acme people";
        acme.description = "Sign in with your employee number.";
        acme.adminEmail = "hr@acme.test";
        acme.homeEventKey = "evt6-acme1";
        acme.appType = "single";
        acme.defaultPage = "feed";
        acme.showEventCode = false;
        acme.requirePhoneVerification = true; // the launch asks its unverified users for their phone
        acme.fbPrefix = app.fbPrefix;
        acme.linkedinPrefix = app.linkedinPrefix;
        acme.twitterPrefix = app.twitterPrefix;
        CustomField employee = new CustomField();
        employee.identifier = "employeeId";
        employee.name = "Employee number";
        employee.type = "numeric";
        acme.customFields.add(employee);
        acme.tabBar.add(tab("feed", "", ""));
        acme.tabBar.add(tab("people", "", ""));
        acme.tabBar.add(tab("inbox", "", ""));
        acme.tabBar.add(tab("me", "", ""));
        acme.postBackgrounds.addAll(Arrays.asList("ffffff", "1565c0"));
        s.labels.put(acme.apiKey, acme);

        User demo = user(s, "1", "demo@appyvent.test", "secret1", "Demo", "User", "male");
        demo.minibio = "Here for the parties";
        demo.birthday = "1990-01-31";
        User dana = user(s, "2", "dana@appyvent.test", "secret2", "Dana", "Levi", "female");
        dana.minibio = "Event planner";
        dana.phone = "501234567";
        dana.prefix = "972";
        dana.phoneVerified = true;
        dana.website = "http://127.0.0.1:18080/pages/dana.html";
        User omer = user(s, "3", "omer@appyvent.test", "secret3", "Omer", "Cohen", "male");
        User pending = user(s, "4", "pending@appyvent.test", "secret4", "Pat", "Pending", "unknown");
        pending.status = "pending";

        Event home = event(s, "1", "evt1-home", "HOME", "event", "Appyvent", dana.id, 0);
        home.description = "Everything happening around Appyvent.";
        Event party = event(s, "2", "evt2-party1", "PARTY1", "event", "Summer Party", demo.id, 30);
        party.description = "Music, food and friends on the beach.";
        party.address = "Tel Aviv Port, Tel Aviv";
        party.lat = "32.0972";
        party.lon = "34.7733";
        party.haveCheckIn = true;
        party.customPages.add(page("1", "webview", "Schedule", base + "/pages/schedule.html"));
        party.customPages.add(page("2", "event", "Book Club", null));
        party.customPages.get(1).action = "BOOK1";
        party.customPages.add(page("3", "qr", "Scan an event code", null));
        Event gala = event(s, "3", "evt3-gala1", "GALA1", "event", "Winter Gala", dana.id, -40);
        gala.description = "An evening of music.";
        gala.address = "Habima Square, Tel Aviv";
        gala.lat = "32.0725";
        gala.lon = "34.7793";
        gala.requirePhoneVerification = true;
        gala.showPopUp = true;
        gala.popUpTitle = "Welcome";
        gala.popUpUrl = base + "/pages/gala_welcome.html";
        Event run = event(s, "4", "evt4-run1", "RUN1", "group", "Runners Club", dana.id, -100);
        run.shortDesc = "Morning runs every Friday";
        Event book = event(s, "5", "evt5-book1", "BOOK1", "group", "Book Club", omer.id, -100);
        book.shortDesc = "One book a month";
        Event acmeHome = event(s, "6", "evt6-acme1", "ACME1", "event", "Acme Corp", dana.id, -10);
        acmeHome.label = acme.name;
        acmeHome.subLabelKey = acme.apiKey;
        acmeHome.description = "The Acme company network.";

        for (User u : Arrays.asList(demo, dana, omer)) {
            s.join(u, home);
            s.join(u, party);
            s.join(u, gala).memberStatus = "attending";
        }
        s.join(dana, run).memberStatus = "attending";
        s.join(demo, run).memberStatus = "attending";
        s.join(omer, book).memberStatus = "attending";
        s.join(dana, acmeHome);

        Guest guest = new Guest();
        guest.id = "g1";
        guest.label = acme.name;
        guest.firstName = "Gil";
        guest.lastName = "Guest";
        guest.email = "gil@acme.test";
        guest.gender = "male";
        guest.fields.put("employeeId", "1001");
        guest.eventKeys.add(acmeHome.key);
        s.guests.add(guest);

        Item welcome = s.addItem(home, dana, "text", "Welcome to Appyvent!", base + "/static/post_backgrounds/906094.png", base + "/static/post_backgrounds/906094.png");
        Item beach = s.addItem(home, omer, "photo", "Sunset at the beach", base + "/static/photo_beach.png", base + "/static/photo_beach.png");
        beach.width = "400";
        beach.height = "256";
        Item stage = s.addItem(party, dana, "photo", "The stage is ready", base + "/static/photo_stage.png", base + "/static/photo_stage.png");
        stage.width = "400";
        stage.height = "256";
        Item hello = s.addItem(party, demo, "text", "Who is coming early?", base + "/static/post_backgrounds/2196f3.png", base + "/static/post_backgrounds/2196f3.png");
        Item gallery = s.addItem(gala, dana, "photo", "Thank you all!", base + "/static/photo_gala.png", base + "/static/photo_gala.png");
        gallery.width = "400";
        gallery.height = "256";
        s.like(welcome, demo);
        s.like(stage, demo);
        s.like(hello, dana);
        s.like(beach, dana);
        s.comment(hello, omer, "Me!", "Me!");
        s.comment(stage, demo, "Looks great", "Looks great");
        for (Membership m : s.memberships)
            m.lastSeenItemId = welcome.id;

        Connection friends = new Connection();
        friends.fromUserId = dana.id;
        friends.toUserId = demo.id;
        friends.status = "active";
        s.connections.add(friends);
        s.requestConnection(omer, demo.id, home.key);
        return s;
    }

    private static Tab tab(String type, String title, String action) {
        Tab tab = new Tab();
        tab.type = type;
        tab.title = title;
        tab.action = action;
        return tab;
    }

    private static Page page(String id, String type, String title, String url) {
        Page page = new Page();
        page.id = id;
        page.type = type;
        page.title = title;
        page.url = url;
        return page;
    }

    private static User user(State s, String id, String email, String password, String first, String last, String gender) {
        User u = new User();
        u.id = id;
        u.email = email;
        u.password = password;
        u.firstName = first;
        u.lastName = last;
        u.gender = gender;
        u.photoUrl = StubServer.BASE + "/static/avatar_" + id + ".png";
        s.users.put(id, u);
        return u;
    }

    /** A seed event dated days from now, at 20:00. */
    private static Event event(State s, String id, String key, String code, String type, String name, String ownerId, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        date.set(Calendar.HOUR_OF_DAY, 20);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        Event e = s.addEvent(id, key, code, type, name, ownerId,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date.getTime()));
        if (type.equals("event")) e.albums.put("2", "Highlights");
        return e;
    }

    /** A new event or group of the app's label, with a generated cover and the "General" album. */
    Event addEvent(String id, String key, String code, String type, String name, String ownerId, String date) {
        Event e = new Event();
        e.id = id;
        e.key = key;
        e.accessCode = code;
        e.type = type;
        e.name = name;
        e.date = date;
        e.imageUrl = StubServer.BASE + "/static/cover_" + key + ".png";
        e.themeColor = "#906094";
        e.ownerId = ownerId;
        e.label = StubServer.LABEL;
        e.albums.put("1", "General");
        events.put(key, e);
        return e;
    }
}
