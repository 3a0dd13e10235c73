/*
 * Carries one person's profile together with photo and cheer lists, both typed as
 * EventFeedContent.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.util.ArrayList;

public class PersonReceived extends ReceiveBase {

    public class PersonBase {
        public UserProfile profile;
        public ArrayList<EventFeedContent> photos, cheers;
    }

    public PersonBase data;
}
