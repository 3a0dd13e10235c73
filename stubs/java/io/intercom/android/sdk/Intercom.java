package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

/**
 * Stand-in for Intercom: it reaches no support service. It keeps the user it registers, and the
 * conversations list opens nothing.
 */
public class Intercom {

    private static final Intercom sClient = new Intercom();

    private Registration mUser;

    public static Intercom client() {
        return sClient;
    }

    public void registerIdentifiedUser(Registration registration) {
        mUser = registration;
    }

    public Registration getRegisteredUser() {
        return mUser;
    }

    public void displayConversationsList() {
    }
}
