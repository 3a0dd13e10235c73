/*
 * Standalone upload reply that does not extend ReceiveBase. Its data field is a plain string.
 */
package com.mivono.appyvent.Objects.network.receive;

public class ImageUploadReceived {
    public String status, data, message, code;
}
