/*
 * Request object pairing an eventKey with a nested postData of three strings: phone, code and
 * prefix. Only postData is created in the constructor, so eventKey starts null.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class PhonePrefix extends SendBase {
    public PhonePrefix.PostData postData;
    public String eventKey;

    public PhonePrefix(Context context) {
        super(context);
        postData = new PhonePrefix.PostData();
    }

    public class PostData {
        public String phone;
        public String code;
        public String prefix;
    }
}
