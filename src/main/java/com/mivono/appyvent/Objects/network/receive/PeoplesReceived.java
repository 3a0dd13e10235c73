/*
 * Holds the people payload: the caller's own guest record, settings with a check-in flag and three
 * social prefixes, and three UserProfile lists for all people, connections and requests.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.io.Serializable;
import java.util.ArrayList;

public class PeoplesReceived extends ReceiveBase implements Serializable {


    private static final long serialVersionUID = 1L;

    public class PeoplesSettings implements Serializable {

        private static final long serialVersionUID = 4L;

        public boolean haveCheckIn;
        public String fbPrefix, linkedinPrefix, twitterPrefix;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 2L;

        /**
         * Reuses CheckInOutReceived.Guest, an inner class, so building one in code needs a
         * CheckInOutReceived instance.
         */
        public CheckInOutReceived.Guest myGuest;
        public PeoplesSettings settings;
        public ArrayList<UserProfile> allPeople, myConnections, myRequests;
    }

    public Data data;
}
