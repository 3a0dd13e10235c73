/*
 * Request object pairing an eventKey with a nested postData that holds an update type and an
 * update value as strings. The constructor creates postData.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class UpdateEventStatus extends SendBase {
	
	public String eventKey;	
	public UpdateData postData;
	
	public UpdateEventStatus(Context context) {
		super(context);	
		postData = new UpdateData();
	}
	
	public class UpdateData {
		public String updateType;
		public String updateValue;
	}

}
