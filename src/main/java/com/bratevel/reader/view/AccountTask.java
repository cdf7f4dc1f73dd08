package com.bratevel.reader.view;

import android.content.Context;
import android.os.Handler;

import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.net.ApiClient;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Logs in or registers in the background. An accepted account becomes the logged-in user; the form's
 * handler gets 1, 2 with the server's message, or 0 when the server does not answer.
 */
final class AccountTask implements Runnable {

	private final Context context;
	private final Handler handler;
	private final boolean login;
	private final String username;
	private final String password;

	AccountTask(Context context, Handler handler, boolean login, String username, String password) {
		this.context = context;
		this.handler = handler;
		this.login = login;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		try {
			// The credentials are URL-encoded so '&' or '=' in them cannot split the query.
			String params = "&username=" + URLEncoder.encode(username, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8") + "&udid=" + AppInfo.getUdid(context);
			// A null answer makes JSONObject throw, which lands in the catch and sends 0.
			JSONObject json = new JSONObject(login ? ApiClient.login(params) : ApiClient.register(params));
			// optString turns a numeric 1 into "1", so either form counts as accepted.
			if (json.optString("status").equals("1")) {
				// The user id is stored before the handler hears of the success.
				LoginManager.setUserId(context, json.optString("user_id"));
				handler.sendEmptyMessage(1);
			} else {
				handler.obtainMessage(2, json.optString("message")).sendToTarget();
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
		}
	}
}
