package com.mivono.appyvent.event_feed;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivono.appyvent.AppHost;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.NDUser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/** What the event tests share: a logged-in seed user, the event data the app gets on joining by code, the event screen. */
public abstract class EventTests extends AppHost {
    static final String PARTY = "evt2-party1";

    /** The user as the log-in screen leaves them (seed: "1" Demo User, admin of PARTY1; "2" Dana Levi). */
    static void logIn(String userId, String firstName) {
        NDUser user = NDUser.getInstance(RuntimeEnvironment.getApplication());
        user.setUserId(userId);
        user.setFirstName(firstName);
        user.setImagePath(StubServer.BASE + "/static/avatar_" + userId + ".png");
        user.setAppColor("#906094");
        user.setAppType("multi");
    }

    /** The event the server answers to event/joinNetwork with the code, as the app's callers hand it on. */
    static EventData join(String userId, String code) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/api/v2/event/joinNetwork").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"user\":{\"userId\":\"" + userId + "\"},\"postData\":{\"accessCode\":\"" + code + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        return new Gson().fromJson(reply.getAsJsonObject("data").get("event"), EventData.class);
    }

    /** The event screen as the app opens it after a join, its feed loaded. */
    public static ActivityEventMain enter(String userId, String firstName, String code) throws Exception {
        logIn(userId, firstName);
        EventData event = join(userId, code);
        ActivityEventMain activity = start(ActivityEventMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEventMain.class).putExtra("event_data", event));
        final SwipeRefreshLayout loading = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        idleUntil(() -> !loading.isRefreshing());
        idleFor(200);
        return activity;
    }

    /** The network goes away: the server stops until StubServer.start() (each test's setup) starts it again. */
    static void offline() {
        ((com.sun.net.httpserver.HttpServer) System.getProperties().remove("appyvent.stubserver")).stop(0);
    }

    static FragmentEventFeed feed(ActivityEventMain activity) {
        return (FragmentEventFeed) activity.getSupportFragmentManager().findFragmentByTag(FragmentEventFeed.class.getName());
    }

    static State.Membership member(String userId, String eventKey) {
        for (State.Membership m : StubServer.state().memberships)
            if (m.userId.equals(userId) && m.eventKey.equals(eventKey)) return m;
        return null;
    }

    /** A feed item of the seed's Summer Party, as if someone had posted it. */
    static State.Item addItem(int id, String userId, String type, String comment) {
        State.Item item = new State.Item();
        item.id = id;
        item.eventKey = PARTY;
        item.userId = userId;
        item.type = type;
        item.comment = item.rawData = comment;
        item.url = item.thumbUrl = StubServer.BASE + "/static/post_backgrounds/ffffff.png";
        item.date = "2026-01-01 10:00:00";
        synchronized (StubServer.class) {
            StubServer.state().items.put(id, item);
        }
        return item;
    }
}
