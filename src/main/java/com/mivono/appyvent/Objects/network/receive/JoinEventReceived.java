/*
 * Carries the joined event as an EventData inside data.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.io.Serializable;

/**
 * Changing any serialVersionUID in this file makes previously serialized copies fail to
 * deserialize with an InvalidClassException.
 */
public class JoinEventReceived extends ReceiveBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public class Data implements Serializable {

        private static final long serialVersionUID = 2L;

        public EventData event;
    }

    public Data data;
}
