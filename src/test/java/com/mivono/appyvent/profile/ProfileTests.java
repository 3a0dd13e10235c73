package com.mivono.appyvent.profile;

import android.content.Intent;
import android.widget.EditText;

import com.mivono.appyvent.R;
import com.mivono.appyvent.peoples.PeopleHost;
import com.mivono.appyvent.stubserver.State;
import com.mivono.appyvent.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** What the profile tests share: the profile screen as the event's People tab opens it, and the server's users. */
abstract class ProfileTests extends PeopleHost {

    static ActivityTabsProfile profile(String userId) throws Exception {
        logIn(userId);
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivityTabsProfile.class)
                .putExtra("event_id", PARTY).putExtra("event_color", "#906094"));
    }

    /** The screen once user/getProfile answered and both tabs are filled. */
    static ActivityTabsProfile open(Intent intent) throws Exception {
        final ActivityTabsProfile profile = start(ActivityTabsProfile.class, intent);
        idleUntil(() -> profile.findViewById(R.id.sp_settings_general_language) != null && text(profile, R.id.et_profile_first_name).length() > 0);
        return profile;
    }

    static EditText text(ActivityTabsProfile profile, int id) {
        return (EditText) profile.findViewById(id);
    }

    static void save(ActivityTabsProfile profile) {
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.menu_profile_save));
    }

    static State.User user(String id) {
        return StubServer.state().users.get(id);
    }
}
