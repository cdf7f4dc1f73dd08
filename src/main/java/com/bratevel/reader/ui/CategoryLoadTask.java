/*
 * Runs one request for a category's issues with max_id=0, stores the parsed issues, records the
 * category as loaded and asks the activity to open it; on failure it only shows a message.
 */
package com.bratevel.reader.ui;

import com.bratevel.reader.g.JsonParser;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.net.ApiClient;

/**
 * Fetches all of one category's issues into the store, marks the category loaded and opens it.
 */
final class CategoryLoadTask implements Runnable {
	final MainActivity activity;
	private final String categoryId;

	CategoryLoadTask(MainActivity activity, String categoryId) {
		this.activity = activity;
		this.categoryId = categoryId;
	}

	@Override
	public final void run() {
		String json = ApiClient.fetchBooks("&sort_id=" + categoryId + "&max_id=0&udid="
				+ AppInfo.getUdid(activity) + "&version=" + AppInfo.getVersion(activity));
		// null covers both an unreachable server and a non-200 reply.
		if (json == null) {
			activity.showMessage("刷新数据失败");
		} else {
			activity.getStoreAdapter().saveBooks(JsonParser.parseBooks(json));
			AppInfo.loadedCategories.add(categoryId);
			activity.onCategoryLoaded(categoryId);
		}
		// Runs on both paths so the loading dialog opened by onCategoryRequested always closes.
		activity.hideProgress();
	}
}
