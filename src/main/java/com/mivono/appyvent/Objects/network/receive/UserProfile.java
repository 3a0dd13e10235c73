/*
 * One person's profile as seventeen string fields, including social links and connectionStatus.
 * is_mobile and birthday are strings too.
 */
package com.mivono.appyvent.Objects.network.receive;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private static final long serialVersionUID = 3L;

    public String userId, status, email, first_name, last_name, phone, facebook,
            linkedin, twitter, bio, website, profile_photo, minibio, prefix,
            birthday, is_mobile, connectionStatus;
}
