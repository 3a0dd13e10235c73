/*
 * Flags for allowing photos, videos and posts, plus a video length int that is 0 when unset.
 */
package com.mivono.appyvent.Objects.network.receive;

import java.io.Serializable;

public class SettingButtonsShow implements Serializable {

    private static final long serialVersionUID = 49L;

    public boolean photoAllow, videoAllow, postAllow;
    public int videoLength;
}
