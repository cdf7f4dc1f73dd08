/*
 * Runs the startup sequence on a worker thread and blocks on network calls and a sleep. First it
 * fetches books newer than the stored max id, then it loads the sort list from the network or from
 * the cache, then it fetches ads for two locations. Book results send status 0 with a size, -2 for
 * an empty list or a failed fetch when a max id existed, and -1 for a failed fetch with no stored
 * max id. Status 1 follows the sort list, and status 2 follows a non-empty second ad list.
 */
package com.bratevel.reader.log;

import android.content.Intent;
import android.os.SystemClock;

import com.bratevel.reader.net.ApiClient;
import com.bratevel.reader.d.AdResponse;
import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.g.JsonParser;
import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Startup work run off the main thread; each stage reports through one reused
 * "mobile_bratevel_init_single" broadcast whose "status" extra is overwritten each time.
 */
final class InitTask implements Runnable {
	final CrashApplication app;

	InitTask(CrashApplication crashApplication) {
		app = crashApplication;
	}

	@Override
	public final void run() {
		long beginTime = System.currentTimeMillis();
		Intent inits = new Intent("mobile_bratevel_init_single");
		LocalBookStore store = new LocalBookStore(app.getApplicationContext());
		ApiClient.getInstance();
		String maxId = store.getMaxId();
		// A missing or empty max id becomes "0", which later also marks a fetch with no stored
		// books.
		if (maxId == null || maxId.equals("")) {
			maxId = "0";
		}
		String result = ApiClient
				.fetchBooks("&sort_id=2420&max_id=" + maxId + "&udid="
						+ AppInfo.getUdid(app.getApplicationContext()) + "&version="
						+ AppInfo.getVersion(app.getApplicationContext()));

		// 至少等待5秒
		long finishLoadTime = System.currentTimeMillis() - beginTime;
		// For example, a fetch taking 1200 ms is followed by a 3800 ms sleep, while a fetch of
		// 5000 ms or more adds no wait.
		if (finishLoadTime < 5000) {
			SystemClock.sleep(5000 - finishLoadTime);
		}
		if (result != null) {
			ArrayList<BookInfo> list = JsonParser.parseBooks(result);
			// Books are saved only when parsing yields at least one; the broadcast then carries
			// their count as "size".
			if (list.size() > 0) {
				store.saveBooks(list);
				inits.putExtra("status", 0);
				inits.putExtra("size", list.size());
				app.sendBroadcast(inits);
			} else {
				inits.putExtra("status", -2);
				app.sendBroadcast(inits);
			}
		} else {
			// The failure status depends on whether a max id was stored before this run.
			if (maxId.equals("0")) {
				inits.putExtra("status", -1);
				app.sendBroadcast(inits);
			} else {
				inits.putExtra("status", -2);
				app.sendBroadcast(inits);
			}
		}
		String sortList = ApiClient.fetchSortList("&sort_id=2420");
		if (sortList != null) {
			AppInfo.sortItems = JsonParser.parseSortList(sortList);
		}
		// When the fetch fails but sortItems already holds items, sortList is null and that null is
		// passed to saveCache.
		if (AppInfo.sortItems.size() > 0) {
			File file = new File(AppInfo.getRootDir());
			if (!file.exists()) {
				file.mkdirs();
			}
			FileUtils.saveCache("2420", sortList, AppInfo.getCacheDir());
		} else {
			// With no sort items from the network or from earlier, the list falls back to the
			// cache stored under key 2420.
			String cached = FileUtils.readCache("2420", AppInfo.getCacheDir());
			if (cached != null) {
				AppInfo.sortItems = JsonParser.parseSortList(cached);
			}
		}
		// Status 1 is sent whether or not any sort items were found.
		inits.putExtra("status", 1);
		app.sendBroadcast(inits);
		try {
			// Any failure while fetching, parsing or downloading the location-1 ad image is
			// printed and skipped, so the location-3 list below is still fetched.
			AdResponse adResponse = JsonParser
					.parseAd(ApiClient.fetchAds("&sort_id=2420&version="
							+ AppInfo.getVersion(app.getApplicationContext())
							+ "&ad_location=1"));
			FileUtils.writeFile(AppInfo.getAdImagePath(), ApiClient.download(adResponse.getImageUrl()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This call is outside the try, so reaching status 2 depends on it returning normally.
		AppInfo.adList = JsonParser
				.parseAdList(ApiClient.fetchAds("&sort_id=2420&version="
						+ AppInfo.getVersion(app.getApplicationContext())
						+ "&ad_location=3"));
		inits.putExtra("status", 2);
		// Status 2 is set on the reused intent but broadcast only for a non-empty ad list.
		if (AppInfo.adList != null && AppInfo.adList.size() > 0) {
			app.sendBroadcast(inits);
		}
	}
}
