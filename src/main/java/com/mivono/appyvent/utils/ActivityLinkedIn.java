package com.mivono.appyvent.utils;

/*
 * STAND-IN for the LinkedIn sign-in screen (the LinkedIn SDK is not to be had here). No LinkedIn
 * service is reached: the screen answers at once with the profile chosen through setProfile (by
 * the start or a test) under "linked_in", or with a cancel when none is chosen.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivono.appyvent.Objects.network.receive.LinkedInProfile;

public class ActivityLinkedIn extends Activity {

    private static LinkedInProfile sProfile;

    /**
     * Chooses the LinkedIn profile of the next sign-ins; null makes them cancel.
     */
    public static void setProfile(LinkedInProfile profile) {
        sProfile = profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sProfile == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(Const.INTENT_LINKEDIN_DATA, sProfile);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
