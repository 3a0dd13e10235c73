/*
 * Holds one item of an event feed, either an image post with its comment, like and size data or an
 * event summary, and keeps every value as a String. Instances come from a JSONObject read by key
 * constants, from positional strings, or from copying another node. Each of these paths fills a
 * different subset of fields, and the rest stay empty strings. The class is Serializable, so nodes
 * can be passed in serialized form.
 */
package com.mivono.appyvent.json;

import com.mivono.appyvent.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONEventFeedNode implements Serializable {
	
	
	/**
	 * Fixed value checked when a serialized node is read back; it must match for deserialization
	 * to succeed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All fields default to empty strings, so any field a constructor does not set reads as ""
	 * rather than null.
	 */
	private String _type = "",_isLike = "",_comment = "",_commentsCount = "",_uploader = "",_likes = "",_dateStr = "",_uploaderPhotoPath = "",
				   _address = "",_name = "",_thumbImage = "",_mainImage = "",_imageId = "",_userId = "",_eventName = "",_eventDate = "",_eventLocation = "",_width = "",_height = "";
	
	
	//comments variables
	  private static final String TAG_UPLOADER = "uploader";
	  /**
	   * Keys read by the JSONObject constructor, several under names unlike their fields: comments
	   * fills _commentsCount, url fills _mainImage, thumb_url fills _thumbImage and id fills
	   * _imageId.
	   */
	  private static final String TAG_COMMENTS_C = "comments";
	  private static final String TAG_LIKES_C = "likes";
	  private static final String TAG_USER_ID = "user_id";
	  private static final String TAG_TYPE = "type";

	  private static final String TAG_DATE = "date";
	  private static final String TAG_COMMENT = "comment";
	  private static final String TAG_IS_LIKE = "isLike";
	  private static final String TAG_USER_IMAGE = "uploader_photo";
	  private static final String TAG_THUMB_URL = "thumb_url";
	  private static final String TAG_MAIN_IMAGE = "url";
	  private static final String TAG_ID = "id";
	  private static final String TAG_WIDTH = "width";
	  private static final String TAG_HEIGHT = "height";

	
	/**
	 * Copies the fourteen image-post fields only; name, address and the three event fields stay
	 * empty in the copy.
	 */
	public JSONEventFeedNode(JSONEventFeedNode e) {
		this.set_comment(e.get_comment());
		this.set_commentsCount(e.get_commentsCount());
		this.set_isLike(e.get_isLike());
		this.set_type(e.get_type());
		this.set_uploader(e.get_uploader());
		this.set_likes(e.get_likes());
		this.set_dateStr(e.get_dateStr());
		this.set_uploaderPhotoPath(e.get_uploaderPhotoPath());
		this.set_thumbImage(e.get_thumbImage());
		this.set_mainImage(e.get_mainImage());
		this.set_imageId(e.get_imageId());
		this.set_userId(e.get_userId());
		this.set_width(e.get_width());
		this.set_height(e.get_height());
	}
	
	public JSONEventFeedNode(String comment,String commentsCount,String isLike,String type,String uploader,String likes,String dateStr,String uploaderPhotoPath,String thumbImage,String mainImage,String imageId,String userId,String width,String height) {

		this.set_comment(comment);
		this.set_commentsCount(commentsCount);
		this.set_isLike(isLike);
		this.set_type(type);
		this.set_uploader(uploader);
		this.set_likes(likes);
		this.set_dateStr(dateStr);
		this.set_uploaderPhotoPath(uploaderPhotoPath);
		this.set_thumbImage(thumbImage);
		this.set_mainImage(mainImage);
		this.set_imageId(imageId);
		this.set_userId(userId);
		this.set_width(width);
		this.set_height(height);
		
	}	
	
	/**
	 * Each getString throws JSONException for a missing key, and the catch only prints the trace.
	 * Fields read before the failing key keep their values and the rest stay empty; for example, a
	 * missing url leaves mainImage, imageId, userId, width and height as "".
	 */
	public JSONEventFeedNode(JSONObject c) {
		try {
			this.set_comment(c.getString(TAG_COMMENT));
			this.set_commentsCount(c.getString(TAG_COMMENTS_C));
			// isLike alone goes through Utils.checkObjectExist, with "0" passed alongside the key.
			this.set_isLike(Utils.checkObjectExist(c, TAG_IS_LIKE, "0"));
			this.set_type(c.getString(TAG_TYPE));
			this.set_uploader(c.getString(TAG_UPLOADER));
			this.set_likes(c.getString(TAG_LIKES_C));
			this.set_dateStr(c.getString(TAG_DATE));
			this.set_uploaderPhotoPath(c.getString(TAG_USER_IMAGE));
			this.set_thumbImage(c.getString(TAG_THUMB_URL));
			this.set_mainImage(c.getString(TAG_MAIN_IMAGE));
			this.set_imageId(c.getString(TAG_ID));
			this.set_userId(c.getString(TAG_USER_ID));
			this.set_width(c.getString(TAG_WIDTH));
			this.set_height(c.getString(TAG_HEIGHT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Event-summary form: sets only the image and the event name, date and location.
	 */
	public JSONEventFeedNode(String mainImage,String eventName, String eventDate, String eventLoc) {

		this.set_mainImage(mainImage);
		this.set_eventName(eventName);
		this.set_eventDate(eventDate);
		this.set_eventLocation(eventLoc);
		
	}
	
	/**
	 * Sets only the image id; every other field stays empty.
	 */
	public JSONEventFeedNode(String imageId) {
		this.set_imageId(imageId);
	}
	
	public String get_eventName() {
		return _eventName;
	}
	
	public String get_eventDate() {
		return _eventDate;
	}
	
	public String get_eventLocation() {
		return _eventLocation;
	}
	
	public String get_name() {
		return _name;
	}
	
	public String get_comment() {
		return _comment;
	}
	
	public String get_commentsCount() {
		return _commentsCount;
	}
	
	public String get_isLike() {
		return _isLike;
	}
	
	public String get_type() {
		return _type;
	}
	
	public String get_uploader() {
		return _uploader;
	}
	
	public String get_likes() {
		return _likes;
	}

	
	public String get_dateStr() {
		return _dateStr;
	}
	
	public String get_uploaderPhotoPath() {
		return _uploaderPhotoPath;
	}
	
	/**
	 * Address is filled only through set_address; no constructor sets it.
	 */
	public String get_address() {
		return _address;
	}
	
	public String get_thumbImage() {
		return _thumbImage;
	}
	
	public String get_mainImage() {
		return _mainImage;
	}
	
	public String get_imageId() {
		return _imageId;
	}
	
	public String get_userId() {
		return _userId;
	}
	
	/**
	 * Width and height are kept as the strings received, not parsed as numbers.
	 */
	public String get_width() {
		return _width;
	}
	
	public String get_height() {
		return _height;
	}
	
	public void set_eventName(String _name) {
		this._eventName = _name;
	}
	
	public void set_eventDate(String _name) {
		this._eventDate = _name;
	}
	
	public void set_eventLocation(String _name) {
		this._eventLocation = _name;
	}
	
	public void set_name(String _name) {
		this._name = _name;
	}
	
	public void set_imageId(String imageID) {
		this._imageId = imageID;
	}
	
	public void set_likes(String likes) {
		this._likes = likes;
	}
	public void set_comment(String comment) {
		this._comment = comment;
	}
	public void set_commentsCount(String commCount) {
		this._commentsCount = commCount;
	} 
	public void set_isLike(String isLiked) {
		this._isLike = isLiked;
	}
	public void set_type(String type) {
		this._type = type;
	}
	public void set_uploader(String uploader) {
		this._uploader = uploader;
	}
	public void set_dateStr(String dateStr) {
		this._dateStr = dateStr;
	}
	public void set_uploaderPhotoPath(String uploaderPhotoPath) {
		this._uploaderPhotoPath = uploaderPhotoPath;
	}
	public void set_address(String address) {
		this._address = address;
	}
	public void set_thumbImage(String thumbImage) {
		this._thumbImage = thumbImage;
	}
	public void set_mainImage(String mainImage) {
		this._mainImage = mainImage;
	}

	
	public void set_userId(String userId) {
		this._userId = userId;
	}
	
	public void set_width(String width) {
		this._width = width;
	}
	
	public void set_height(String height) {
		this._height = height;
	}
	    /**
	     * Prints the name field, which no constructor sets, so it reads "Name: " unless set_name
	     * was called.
	     */
	    public String toString() {
	            return "Name: " + get_name();
	  
	    }

}
