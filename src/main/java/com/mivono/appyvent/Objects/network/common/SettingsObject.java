/*
 * Holds a language string and an EventSettings set of notification and admin flags. The
 * constructor creates eventSettings, so it starts non-null with every flag false.
 */
package com.mivono.appyvent.Objects.network.common;

/** settings JSON object  
 * */
public class SettingsObject {

	public class EventSettings{

		  public boolean notificationsAdminPhoto;
		  public boolean notificationsAdminJoin;
		  public boolean notificationsAdminRsvp;
		  public boolean notificationsCheers;
		  public boolean notificationsComments;
		  public boolean notificationsHostMessage;
		  public boolean isAdmin;
	 	
	}
	
	
	public String language;
	public EventSettings eventSettings;
	
	public SettingsObject(){
		super();
		eventSettings = new EventSettings();
	}
	
}
