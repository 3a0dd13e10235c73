package com.mivono.appyvent.peoples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivono.appyvent.AppHost;
import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.R;
import com.mivono.appyvent.event_feed.ActivityEventMain;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;
import com.mivono.appyvent.utils.NDUser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** What the people and profile tests share: a logged-in seed user in event PARTY1 and its People tab. */
public abstract class PeopleHost extends AppHost {
    public static final String PARTY = "evt2-party1";

    /** The user as the log-in screen leaves them (seed: "1" Demo User, "2" Dana Levi, "3" Omer Cohen). */
    public static void logIn(String userId) {
        NDUser user = NDUser.getInstance(RuntimeEnvironment.getApplication());
        user.setAutoLogin(1);
        user.setUserId(userId);
        user.setImagePath(StubServer.BASE + "/static/avatar_" + userId + ".png");
        user.setAppColor("#906094");
    }

    /** The event screen after joining PARTY1 by code (the event data the server answers), on its People tab, loaded. */
    public static ActivityEventMain peopleTab(String userId) throws Exception {
        logIn(userId);
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/api/v2/event/joinNetwork").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"user\":{\"userId\":\"" + userId + "\"},\"postData\":{\"accessCode\":\"PARTY1\"}}").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        EventData event = new Gson().fromJson(reply.getAsJsonObject("data").get("event"), EventData.class);
        final ActivityEventMain activity = start(ActivityEventMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEventMain.class).putExtra("event_data", event));
        activity.findViewById(R.id.bt_event_tab_people).performClick();
        idleUntil(() -> list(activity, 0) != null);
        idleFor(300); // the tab loads twice (menu and resume); the second answer rebuilds the lists
        return activity;
    }

    /** The list of tab 0 (all people) or 1 (my connections), as shown now. */
    static StickyListHeadersListView list(ActivityEventMain activity, int tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof FragmentTabsPeoples)) continue;
            Fragment page = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_provider + ":" + tab);
            StickyListHeadersListView list = page == null || page.getView() == null ? null
                    : (StickyListHeadersListView) page.getView().findViewById(R.id.list);
            return list == null || list.getAdapter() == null ? null : list;
        }
        return null;
    }

    /** Row n of a list as laid out. */
    static View row(StickyListHeadersListView list, int n) {
        return list.getWrappedList().getChildAt(n - list.getFirstVisiblePosition());
    }

    static String name(StickyListHeadersListView list, int n) {
        UserProfile p = (UserProfile) list.getAdapter().getItem(n);
        return p.first_name + " " + p.last_name;
    }

    /** The person screen a tap on row n of the all-people list opens, once user/getUserProfile answered. */
    static ActivityTabsPerson openPerson(ActivityEventMain event, int n) throws Exception {
        StickyListHeadersListView all = list(event, 0);
        all.getWrappedList().performItemClick(row(all, n), n, n);
        final ActivityTabsPerson person = start(ActivityTabsPerson.class, shadowOf(event).getNextStartedActivity());
        while (shadowOf(event).getNextStartedActivity() != null) ; // the event's own loading splash
        idleUntil(() -> person.findViewById(R.id.bt_connection_connect) != null);
        return person;
    }

    /** The connection between two users as the server holds it: "none", "active" or "pending FROM->TO". */
    public static String link(String a, String b) {
        for (State.Connection c : StubServer.state().connections) {
            if ((c.fromUserId.equals(a) && c.toUserId.equals(b)) || (c.fromUserId.equals(b) && c.toUserId.equals(a)))
                return c.status.equals("active") ? "active" : c.status + " " + c.fromUserId + "->" + c.toUserId;
        }
        return "none";
    }

    public static State.Membership member(String userId) {
        for (State.Membership m : StubServer.state().memberships)
            if (m.userId.equals(userId) && m.eventKey.equals(PARTY)) return m;
        return null;
    }
}
