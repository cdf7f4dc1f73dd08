package com.bratevel.reader.d;

import org.json.JSONObject;

/**
 * One advertisement: its image and the page it opens.
 */
public class AdResponse {

	private final JSONObject json;

	public AdResponse(JSONObject json) {
		this.json = json;
	}

	public String getImageUrl() {
		return json.optString("image");
	}

	/** The last part of the image's address, under which the image is kept on disk. */
	public String getFileName() {
		String url = getImageUrl();
		// "img/b.jpg" gives "b.jpg". With no slash the whole text is used, and no image gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public String getLink() {
		return json.optString("link");
	}
}
