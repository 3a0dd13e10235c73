package com.mivono.appyvent.Objects.network.common;

import com.mivono.appyvent.Objects.network.receive.ReceiveObject;

/** Base JSON received from the server. */
public class ReceiveBase {
	
	
	/**
	 * response starts as an empty ReceiveObject, so it is non-null before any fields are set.
	 */
	public ReceiveBase() {
		this.response = new ReceiveObject();
	}
	public ReceiveObject response;

}
