/*
 * Carries the key and code of an event once creation finishes, inside data.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

public class FinishCreateEventReceived extends ReceiveBase {

    public class Data {
        public String eventKey, eventCode;
    }

    public Data data;
}
