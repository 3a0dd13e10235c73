/*
 * Holds one notification as strings for its title, date, access code, thumbnail, type, web title
 * and URL, id, status and event name. It also carries a JSONObject as the feed node. The single
 * constructor fills all of these, while the flag for showing the event name starts false and
 * changes only through its setter.
 */
package com.mivono.appyvent.json;

import org.json.JSONObject;

public class JSONNotificationsManagerNode {
	
	
	private String _titleStr = "";
	private String _dateStr = "";
	private String _thumbImage = "";
	private String _accessCodeStr = "";
	private String _typeStr = "";
	private String _webTitleStr = "";
	private String _webURLStr = "";
	/**
	 * Stored by reference: the node keeps the same JSONObject the caller passed, so later changes
	 * to that object show through get_feedNode.
	 */
	private JSONObject _eventNode = null;
	private String _notifId = "";
	private String _status = "";
	private String _eventName = "";
	/**
	 * A boxed Boolean, so the setter accepts null and the getter can then return null; the
	 * constructor never touches it.
	 */
	private Boolean _shouldShowEventNmae = false;
	
	
	
	
	/**
	 * Parameter order differs from field order: date comes second, and obj, the feed node, comes
	 * last.
	 */
	public JSONNotificationsManagerNode(String titleS,String date,String accessCode,String thumbImage,String typeStr,String webTitle,String webURL,String notifId,String status,String eventName,JSONObject obj) {

		this.set_title(titleS);
		this.set_accessCodeStr(accessCode);
		this.set_thumbImage(thumbImage);
		this.set_typeStr(typeStr);
		this.set_webTitleStr(webTitle);
		this.set_webURLStr(webURL);
		this.set_feedNode(obj);
		this.set_date(date);
		this.set_notifId(notifId);
		this.set_status(status);
		this.set_eventName(eventName);
	}
	
	public String get_status() {
		return this._status;
	}
	public Boolean get_shouldShowEventNmae() {
		return this._shouldShowEventNmae;
	}
	public String get_eventName() {
		return this._eventName;
	}
	public String get_notifId() {
		return this._notifId;
	}
	
	public String get_title() {
		return this._titleStr;
	}
	
	public String get_date() {
		return this._dateStr;
	}
	
	
	public String get_accessCodeStr() {
		return this._accessCodeStr;
	}
	
	public String get_typeStr() {
		return this._typeStr;
	}
	
	
	public String get_thumbImage() {
		return this._thumbImage;
	}
	
	
	public String get_webTitleStr() {
		return this._webTitleStr;
	}
	
	
	public String get_webURLStr() {
		return this._webURLStr;
	}
	
	
	public JSONObject get_feedNode() {
		return _eventNode;
	}
	
	
	public void set_shouldShowEventNmae(Boolean shouldShowEventName) {
		this._shouldShowEventNmae = shouldShowEventName;
	}
	public void set_eventName(String eventName) {
		this._eventName = eventName;
	}
	public void set_notifId(String notifId) {
		this._notifId = notifId;
	}
	public void set_status(String status) {
		this._status = status;
	}
	public void set_title(String titleS) {
		this._titleStr = titleS;
	}
	public void set_date(String date) {
		this._dateStr = date;
	}
	public void set_accessCodeStr(String accessCode) {
		this._accessCodeStr = accessCode;
	}
	public void set_typeStr(String typeStr) {
		this._typeStr = typeStr;
	}
	public void set_thumbImage(String thumbImage) {
		this._thumbImage = thumbImage;
	}
	public void set_webTitleStr(String webTitle) {
		this._webTitleStr = webTitle;
	}
	public void set_webURLStr(String webURL) {
		this._webURLStr = webURL;
	}
	
	
	public void set_feedNode(JSONObject feedn) {
		this._eventNode = feedn;
	}    
	
    /**
     * Shows only the title, e.g. "Name: New event" for a title of "New event".
     */
    public String toString() {
            return "Name: " + get_title();
            
    }
	
}
