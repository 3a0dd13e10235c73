/*
 * Plain holder of user and client details as public strings, with no behaviour.
 */
package com.mivono.appyvent.Objects.network.send;

public class UserObject {	
	public String userId;
	public String apiKey;
	public String language;
	public String operatingSystem;
	public String appVersion;
	public String parseId;	
}
