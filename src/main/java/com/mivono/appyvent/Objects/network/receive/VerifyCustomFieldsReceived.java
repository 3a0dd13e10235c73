/*
 * Carries user data as six strings in data: first and last names, gender, email, guest id and a
 * goTo value.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.io.Serializable;

public class VerifyCustomFieldsReceived extends ReceiveBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is an inner class, so constructing one in code needs an enclosing
     * VerifyCustomFieldsReceived instance.
     */
    public class WelcomeUserData implements Serializable {

        private static final long serialVersionUID = 2L;

        public String gender, firstName, lastName, goTo, email, guestId;

    }

    public WelcomeUserData data;
}
