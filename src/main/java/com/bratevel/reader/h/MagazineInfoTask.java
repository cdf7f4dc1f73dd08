package com.bratevel.reader.h;

import android.os.Handler;

import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.g.JsonParser;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.FileUtils;
import com.bratevel.reader.net.ApiClient;

import java.nio.charset.StandardCharsets;

/**
 * Fetches an issue's "detail" or "buy" information and answers what=3 with the BookInfo, or -3 when
 * there is none; a detail is also cached at AppInfo.getDetailPath.
 */
public final class MagazineInfoTask implements Runnable {

	private final String magazineId;
	private final Handler handler;
	private final String type;

	public MagazineInfoTask(String magazineId, Handler handler, String type) {
		this.magazineId = magazineId;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public final void run() {
		String json = ApiClient.fetchMagazineInfo("&sort_id=2420&mag_id=" + magazineId + "&type=" + type);
		BookInfo info = JsonParser.parseBookInfo(json, type);
		// Null text also parses to null, so json is non-null past this point.
		if (info == null) {
			handler.sendEmptyMessage(-3);
			return;
		}
		if (type.equals("detail")) {
			// The whole answer is cached, not only the detail object; "buy" answers are not
			// cached.
			FileUtils.writeFile(AppInfo.getDetailPath(magazineId), json.getBytes(StandardCharsets.UTF_8));
		}
		handler.obtainMessage(3, info).sendToTarget();
	}
}
