/*
 * Carries event-creation defaults as five strings inside Data.createEvent. demoEvent is a string,
 * not a boolean, so callers must compare its text.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

public class CreateEventReceived extends ReceiveBase {

    public class CreateEvent {
        public String eventType, eventCode, demoEvent, defaultBg, defaultText;
    }

    public class Data {
        public CreateEvent createEvent;
    }

    public Data data;
}
