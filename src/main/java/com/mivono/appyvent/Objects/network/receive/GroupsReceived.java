/*
 * Holds a groups listing: data.events splits EventNode entries into the myGroups and allGroups
 * lists. EventNode repeats the fields of MyEventsReceived.EventNode, yet it is a separate type, so
 * the two cannot be assigned to each other.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupsReceived extends ReceiveBase implements Serializable {

    private static final long serialVersionUID = 6L;

    public class EventNode implements Serializable {

        private static final long serialVersionUID = 9L;

        public String key, name, description, date, image, type, created, short_desc,
                access_code, domain, owner_id, bride_name, coupon, groom_name,
                address, status, parent_id, lat, lon, timezone, language, mail_sevendays, mail_sevendays_after_create, floor_map_url, referrer, whitelabel;
        /**
         * This is the only non-String field. As an int, it is 0 when never set, never null.
         */
        public int newItems;
    }

    public class MyEvents implements Serializable {

        private static final long serialVersionUID = 8L;

        public ArrayList<EventNode> myGroups, allGroups;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 7L;

        public MyEvents events;
    }

    public Data data;
}
