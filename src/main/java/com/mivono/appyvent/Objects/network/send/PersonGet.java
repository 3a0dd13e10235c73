/*
 * Request object with an eventKey and a nested postData holding a userId. The constructor creates
 * postData but leaves eventKey null.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class PersonGet extends SendBase {
    public PostData postData;
    public String eventKey;

    public PersonGet(Context context) {
        super(context);
        postData = new PostData();
    }

    public class PostData {
        public String userId;
    }
}
