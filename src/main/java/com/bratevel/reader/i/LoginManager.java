package com.bratevel.reader.i;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's login, the Weibo login state and the per-document decode flag, kept in preferences.
 */
public final class LoginManager {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	/** The logged-in user's id, or null when no one is logged in. */
	public static String getUserId(Context context) {
		return prefs(context).getString("user_id", null);
	}

	public static void setUserId(Context context, String userId) {
		// commit writes synchronously, so a getUserId right after sees the new id, even from
		// another thread.
		prefs(context).edit().putString("user_id", userId).commit();
	}

	/** The Weibo login state; -1 means logged out. */
	public static int getLoginState(Context context) {
		return prefs(context).getInt("weibo_state", -1);
	}

	public static void setLoginState(Context context, int state) {
		prefs(context).edit().putInt("weibo_state", state).commit();
	}

	/** Whether the document must be decoded before it opens; ReaderPDFActivity reads it. */
	public static void setNeedsDecode(Context context, String id, boolean needsDecode) {
		// Kept in its own preference file and keyed by the document id, apart from the login
		// values.
		context.getSharedPreferences("mId_decode", Context.MODE_PRIVATE).edit()
				.putBoolean(id, needsDecode).commit();
	}
}
