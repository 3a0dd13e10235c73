/*
 * Serializable payload carrying album, image, raw data and text, plus push and feed flags that can
 * be null.
 */
package com.mivono.appyvent.Objects.network.common;

import java.io.Serializable;

public class PostData implements Serializable {


	private static final long serialVersionUID = 200L;

	public String albumId;
	public String imageUrl;
	public String rawData;
	public Boolean pushAll;
	public Boolean postToFeed;
	public String text;


}
