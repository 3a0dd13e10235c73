/*
 * Carries a check-in or check-out reply whose data holds a single Guest with an event id and a
 * checked_in value, both kept as strings. PeoplesReceived reuses Guest.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.io.Serializable;

public class CheckInOutReceived extends ReceiveBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public class Guest implements Serializable {

        private static final long serialVersionUID = 3L;

        public String event_id, checked_in;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 2L;

        public Guest myGuest;
    }

    public Data data;
}
