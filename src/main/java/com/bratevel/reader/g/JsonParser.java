package com.bratevel.reader.g;

import com.bratevel.reader.d.AdResponse;
import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.model.BookCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's JSON answers; text that is missing or not JSON gives empty results.
 */
public class JsonParser {

	private static JSONArray list(String json) {
		try {
			// Any failure, including null text or a missing "list", gives an empty array, so
			// callers loop zero times instead of failing.
			return new JSONObject(json).getJSONArray("list");
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static ArrayList<BookInfo> parseBooks(String json) {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		JSONArray array = list(json);
		for (int i = 0; i < array.length(); i++) {
			books.add(new BookInfo(array.optJSONObject(i)));
		}
		return books;
	}

	/** The categories; those marked special are recorded in AppInfo.specialCategoryIds. */
	public static ArrayList<BookCategory> parseSortList(String json) {
		ArrayList<BookCategory> sorts = new ArrayList<BookCategory>();
		JSONArray array = list(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			sorts.add(new BookCategory(item.optString("id"), item.optString("title")));
			if (item.optInt("special") == 1) {
				// The set only grows; a category seen again is not added twice.
				AppInfo.specialCategoryIds.add(item.optString("id"));
			}
		}
		return sorts;
	}

	/** The first ad of the answer, or null when there is none. */
	public static AdResponse parseAd(String json) {
		ArrayList<AdResponse> ads = parseAdList(json);
		// Parses the same way as parseAdList and keeps only the first entry.
		return ads.isEmpty() ? null : ads.get(0);
	}

	public static ArrayList<AdResponse> parseAdList(String json) {
		ArrayList<AdResponse> ads = new ArrayList<AdResponse>();
		JSONArray array = list(json);
		for (int i = 0; i < array.length(); i++) {
			ads.add(new AdResponse(array.optJSONObject(i)));
		}
		return ads;
	}

	/** The issue under key ("detail" or "buy"), or null when the answer has none. */
	public static BookInfo parseBookInfo(String json, String key) {
		try {
			// getJSONObject throws on a missing key, and the catch turns that into null, as it
			// does for null text.
			return new BookInfo(new JSONObject(json).getJSONObject(key));
		} catch (Exception e) {
			return null;
		}
	}
}
