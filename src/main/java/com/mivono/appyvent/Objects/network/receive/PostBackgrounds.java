/*
 * Carries a list of background strings as data.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.util.ArrayList;

public class PostBackgrounds extends ReceiveBase {
    /**
     * Starts as an empty list, so it is not null unless it is reassigned.
     */
    public ArrayList<String> data = new ArrayList<>();
}
