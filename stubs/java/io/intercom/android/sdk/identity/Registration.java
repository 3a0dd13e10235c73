package io.intercom.android.sdk.identity;

/**
 * Stand-in for Intercom's Registration: the user to register.
 */
public class Registration {

    private String mEmail;

    public Registration withEmail(String email) {
        mEmail = email;
        return this;
    }

    public String getEmail() {
        return mEmail;
    }
}
