package com.facebook;

/**
 * Stand-in for the Facebook SDK's ProfileTracker. The stand-in log-in sets the profile before it
 * answers, so no later change is left for a tracker to report.
 */
public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
