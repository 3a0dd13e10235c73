/*
 * Request object whose nested postData wraps a list of identifier and value pairs. The constructor
 * creates postData but not the list inside it, which stays null until assigned.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

import java.util.ArrayList;

public class SendCustomFieldsData extends SendBase {
    public CustomFields postData;

    public SendCustomFieldsData(Context context) {
        super(context);
        postData = new CustomFields();
    }

    public class CustomFields {
        public ArrayList<CustomFieldsWelcome> customFields;
    }
}
