/*
 * Opens Dana's person screen (row 1 of Demo's list) and checks the fields shown, the intent each
 * contact field starts, the cheers grid, and a social link tapped after
 * FragmentTabsPeoples.sPeoplesReceived was cleared. The opens helper clicks a view and turns the
 * next started intent into "action data", so each contact is checked as one string.
 */
package com.mivono.appyvent.peoples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.stubserver.StubServer;

import org.junit.Test;

public class PersonTest extends PeopleHost {

    /**
     * Assumes the click starts something: with no started intent, getAction throws, so views
     * expected to open nothing are checked directly.
     */
    private static String opens(ActivityTabsPerson person, int id) {
        person.findViewById(id).performClick();
        Intent intent = shadowOf(person).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void infoContactsAndPhotosOfAConnection() throws Exception {
        // Set on the server before the screen loads; the screen shows it with "@" and builds the
        // link from it.
        StubServer.state().users.get("2").twitter = "danalevi";
        ActivityTabsPerson dana = openPerson(peopleTab("1"), 1);
        assertEquals("Dana Levi", ((TextView) dana.findViewById(R.id.tv_connection_name)).getText().toString());
        assertEquals("Event planner", ((TextView) dana.findViewById(R.id.tv_connection_mini_bio)).getText().toString());
        assertEquals("@danalevi", ((TextView) dana.findViewById(R.id.tv_connection_twitter)).getText().toString());

        assertEquals("android.intent.action.SENDTO mailto:dana@appyvent.test", opens(dana, R.id.tv_connection_email));
        assertEquals("android.intent.action.DIAL tel:+972501234567", opens(dana, R.id.tv_connection_phone));
        assertEquals("android.intent.action.VIEW " + StubServer.BASE + "/pages/dana.html", opens(dana, R.id.tv_connection_web));
        assertEquals("android.intent.action.VIEW " + StubServer.BASE + "/pages/twitter.html?id=danalevi", opens(dana, R.id.tv_connection_twitter));
        dana.findViewById(R.id.tv_connection_facebook).performClick(); // not linked: nothing opens
        assertEquals(null, shadowOf(dana).getNextStartedActivity());

        // Page 2 of the person pager holds the cheers grid.
        GridView cheers = (GridView) dana.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_provider + ":2")
                .getView().findViewById(R.id.gv_person_images);
        assertEquals(1, cheers.getCount()); // Dana cheered Demo's post
    }

    @Test
    public void aSocialLinkBeforeAnyPeopleListOpensNothing() throws Exception {
        StubServer.state().users.get("2").twitter = "danalevi";
        ActivityTabsPerson dana = openPerson(peopleTab("1"), 1);
        // With the static people data gone, the tap starts no activity and does not crash.
        FragmentTabsPeoples.sPeoplesReceived = null; // as when a feed comment's author was the first person opened
        dana.findViewById(R.id.tv_connection_twitter).performClick();
        assertNull(shadowOf(dana).getNextStartedActivity());
    }
}
