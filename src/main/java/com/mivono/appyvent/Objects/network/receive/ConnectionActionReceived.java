/*
 * Carries the reply to a connection action: a status string and a connection id, both in data.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

public class ConnectionActionReceived extends ReceiveBase {

    public class ConnectionAction {
        public String connectionStatus, connectionId;
    }

    public ConnectionAction data;
}
