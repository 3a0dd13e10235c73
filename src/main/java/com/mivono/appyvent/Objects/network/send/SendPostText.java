/*
 * Request object with a PostData payload and an eventKey. Unlike the other request objects, its
 * constructor creates neither, so both start null.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.PostData;
import com.mivono.appyvent.Objects.network.common.SendBase;

public class SendPostText extends SendBase {

    public PostData postData;
    public String eventKey;

    public SendPostText(Context context) {
        super(context);
    }
}
