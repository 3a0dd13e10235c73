/*
 * Opens the information tab, finds the event's title and description anywhere in the view tree,
 * then checks that the directions button and a tap on the map's pin start the same maps view
 * intent. shows searches depth-first through ViewGroups for a TextView whose text equals the given
 * one exactly.
 */
package com.mivono.appyvent.event_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.mivono.appyvent.R;

import org.junit.Test;

/** Job 23: the information tab with the event's image, title, description, map with its pin, directions. */
public class InformationTest extends EventTests {

    private static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void showsTheEventMapAndDirections() throws Exception {
        final ActivityEventMain activity = enter("1", "Demo", "PARTY1");
        activity.findViewById(R.id.bt_event_tab_information).performClick();
        idleUntil(() -> activity.findViewById(R.id.mapLayout).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.btnGetDirections) != null);
        View container = activity.findViewById(R.id.container);
        assertTrue(shows(container, "Summer Party"));
        assertTrue(shows(container, "Music, food and friends on the beach."));

        activity.findViewById(R.id.btnGetDirections).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination address is URL-encoded, spaces as %20 and the comma as %2C, with
        // dirflg=d after it.
        assertEquals("http://maps.google.com/maps?daddr=Tel%20Aviv%20Port%2C%20Tel%20Aviv&dirflg=d", directions.getData().toString());

        final MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.mapContainer)).getChildAt(0);
        idleUntil(() -> map.getChildCount() > 0);
        View pin = map.getChildAt(map.getChildCount() - 1);
        pin.performClick();
        // The last child is read again after the first tap, since that tap may add a view on top
        // of the pin.
        map.getChildAt(map.getChildCount() - 1).performClick();
        Intent fromPin = shadowOf(activity).getNextStartedActivity();
        assertEquals(directions.getData(), fromPin.getData());
    }
}
