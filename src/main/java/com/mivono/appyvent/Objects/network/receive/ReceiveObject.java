/*
 * Standalone status record holding action, status, errorType and message strings, with no payload
 * field.
 */
package com.mivono.appyvent.Objects.network.receive;

import java.io.Serializable;

public class ReceiveObject implements Serializable {

    private static final long serialVersionUID = 199L;

    public String action, status, errorType, message;
}
