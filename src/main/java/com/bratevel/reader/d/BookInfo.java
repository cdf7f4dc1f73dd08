package com.bratevel.reader.d;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One issue of the magazine as the server describes it: its list entry, its detail or its prices.
 */
public class BookInfo {

	/**
	 * Each getter reads its field on demand; a missing field gives "" unless a default is named.
	 */
	private final JSONObject json;

	public BookInfo(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id");
	}

	public String getSortId() {
		return json.optString("sort_id");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getAuthor() {
		return json.optString("author");
	}

	public String getIntro() {
		return json.optString("intro");
	}

	/** The catalog entries, or null when the server gave none. */
	public ArrayList<String> getCatalog() {
		// Absent gives null, not an empty list; CatalogAdapter shows no rows for null.
		JSONArray array = json.optJSONArray("catalog");
		if (array == null) {
			return null;
		}
		ArrayList<String> catalog = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			catalog.add(array.optString(i));
		}
		return catalog;
	}

	public String getPrice() {
		// Defaults to "0", which FileUtils.formatPrice shows as free.
		return json.optString("price", "0");
	}

	/** "0" when the issue has no old price. */
	public String getOldPrice() {
		return json.optString("old_price", "0");
	}

	public String getIssuePrice() {
		return json.optString("issue_price");
	}

	public String getMonthCount() {
		return json.optString("month_count");
	}

	public String getMonthTotal() {
		return json.optString("month_total");
	}

	public String getHalfYearCount() {
		return json.optString("half_year_count");
	}

	public String getHalfYearTotal() {
		return json.optString("half_year_total");
	}

	public String getStartYear() {
		return json.optString("start_year");
	}

	public String getPdfUrl() {
		return json.optString("pdf");
	}

	/** The JSON text the issue was read from, as the local store keeps it. */
	@Override
	public String toString() {
		// LocalBookStore saves this text and parses it back in getBooks, so every field comes
		// through the round trip.
		return json.toString();
	}
}
