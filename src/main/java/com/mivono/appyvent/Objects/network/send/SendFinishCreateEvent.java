/*
 * Request object whose nested postData holds nine strings describing a new event, among them name,
 * type, date, address, coordinates and an image URL. The constructor creates postData with every
 * field null.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class SendFinishCreateEvent extends SendBase {
    public SendFinishCreateEvent.SendData postData;

    public SendFinishCreateEvent(Context context) {
        super(context);
        postData = new SendFinishCreateEvent.SendData();
    }

    public class SendData {
        public String eventName;
        public String eventType;
        public String eventDate;
        public String address;
        /**
         * Coordinates are kept as strings rather than numbers, so any formatting is up to the
         * caller.
         */
        public String lat;
        public String lon;
        public String whitelabel;
        public String eventCode;
        public String imageUrl;
    }

}
