package com.bratevel.reader.h;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.net.ApiClient;

/**
 * Asks the server for the latest version: message 1 carries a newer version, 0 means this one is
 * the latest and -1 that there was no answer.
 */
public final class CheckUpdateTask implements Runnable {

	private final Context context;
	private final Handler handler;

	public CheckUpdateTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		String current = AppInfo.getVersion(context);
		// current is "" when the package lookup fails, and "" compares as version 0.
		String json = ApiClient.checkUpdate("&sort_id=2420&version=" + current);
		if (json == null) {
			handler.sendEmptyMessage(-1);
			return;
		}
		try {
			// A missing version gives "", which compares as 0 and so is never newer.
			String version = new JSONObject(json).optString("version");
			if (isNewer(version, current)) {
				handler.obtainMessage(1, version).sendToTarget();
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			// An answer that is not JSON is treated like no answer.
			handler.sendEmptyMessage(-1);
		}
	}

	/** Compares dotted numbers part by part; a missing or non-numeric part counts as 0. */
	private static boolean isNewer(String version, String current) {
		String[] newParts = version.split("\\.");
		String[] oldParts = current.split("\\.");
		// "1.10" is newer than "1.9" because 10 > 9. "2.0" and "2" are equal, so no update is
		// offered.
		for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
			int newPart = toNumber(newParts, i);
			int oldPart = toNumber(oldParts, i);
			if (newPart != oldPart) {
				return newPart > oldPart;
			}
		}
		return false;
	}

	private static int toNumber(String[] parts, int index) {
		if (index >= parts.length) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
