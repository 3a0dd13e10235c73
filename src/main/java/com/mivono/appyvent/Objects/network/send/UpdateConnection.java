/*
 * Request object with an eventKey and a nested postData of action, message and toUser strings.
 * Only postData is created in the constructor.
 */
package com.mivono.appyvent.Objects.network.send;

import android.content.Context;

import com.mivono.appyvent.Objects.network.common.SendBase;

public class UpdateConnection extends SendBase {
	
	public String eventKey;
	public SendData postData;
	
	public UpdateConnection(Context context) {
		super(context);
		postData = new SendData();
	}
	
	public class SendData {
		public String action;
		public String message;
		public String toUser;
	}

}
