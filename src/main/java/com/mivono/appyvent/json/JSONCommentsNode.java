/*
 * Holds one comment's title, uploader, date, thumbnail and user id as plain strings, with a copy
 * constructor, getters and setters.
 */
package com.mivono.appyvent.json;

public class JSONCommentsNode {
	
	
	/**
	 * Every field starts as an empty string, but either constructor can overwrite it with null.
	 */
	private String _titleStr = "";
	private String _uploaderStr = "";
	private String _dateStr = "";
	private String _thumbImage = "";
	private String _user_id = "";
	
			
	
	/**
	 * Copies all five fields from e; the values are immutable strings, so the copy shares nothing
	 * mutable with e.
	 */
	public JSONCommentsNode(JSONCommentsNode e) {
		this.set_dateStr(e.get_dateStr());
		this.set_title(e.get_title());
		this.set_uploader(e.get_uploader());
		this.set_thumbImage(e.get_thumbImage());
		this.set_user_id(e.get_user_id());

	}
	
	public JSONCommentsNode(String titleS, String uploaderS,String dateStr,String thumbImage,String user_id) {

		this.set_title(titleS);
		this.set_dateStr(dateStr);
		this.set_uploader(uploaderS);
		this.set_thumbImage(thumbImage);
		this.set_user_id(user_id);
		
	}
	
	public String get_title() {
		return _titleStr;
	}
	
	public String get_uploader() {
		return _uploaderStr;
	}
	
	public String get_dateStr() {
		return _dateStr;
	}
	
	
	public String get_thumbImage() {
		return _thumbImage;
	}
	
	
	public String get_user_id() {
		return _user_id;
	}
	
	public void set_title(String titleS) {
		this._titleStr = titleS;
	}
	
	public void set_uploader(String uploaderS) {
		this._uploaderStr = uploaderS;
	}
	
	public void set_dateStr(String dateStr) {
		this._dateStr = dateStr;
	}
	public void set_thumbImage(String thumbImage) {
		this._thumbImage = thumbImage;
	}
	
	
	public void set_user_id(String user_id) {
		this._user_id = user_id;
	}

    /**
     * Only the title appears, e.g. "Name: Hello" for a title of "Hello".
     */
    public String toString() {
            return "Name: " + get_title();
            
    }

}
