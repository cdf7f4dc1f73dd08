package com.bratevel.reader.i;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bratevel.reader.d.AdResponse;
import com.bratevel.reader.model.BookCategory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Static app state: the device id, the version, the folders on external storage and the lists the
 * screens share.
 */
public final class AppInfo {

	public static ArrayList<BookCategory> sortItems = new ArrayList<BookCategory>();
	public static ArrayList<AdResponse> adList = new ArrayList<AdResponse>();
	/** Ids whose detail was fetched again because the cached one was incomplete. */
	public static Set<String> loadedDetails = Collections.synchronizedSet(new HashSet<String>());
	/** Categories whose issues were fetched from the server. */
	public static Set<String> loadedCategories = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Grows as JsonParser.parseSortList finds special categories and is never cleared here.
	 */
	public static Set<String> specialCategoryIds = Collections.synchronizedSet(new HashSet<String>());
	/** Ids of the issues being downloaded. */
	public static Set<String> pendingDownloads = Collections.synchronizedSet(new HashSet<String>());

	/** An id made once for this device and kept in the preferences. */
	public static synchronized String getUdid(Context context) {
		// The method is synchronized, so two threads asking at once cannot each make and store a
		// different id.
		SharedPreferences prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			// 32 hex characters once the dashes are removed; commit stores it before returning.
			udid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The MD5 of the device id, in hex. */
	public static String getHashcode(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(getUdid(context).getBytes("UTF-8"));
			// %032x pads with the leading zeros that BigInteger drops, so a digest whose first
			// byte is 0x0a still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getRootDir() {
		// Everything lives under this one external folder, and the other paths build on it.
		return Environment.getExternalStorageDirectory().getPath() + "/bratevel";
	}

	public static String getCacheDir() {
		return getRootDir() + "/cache";
	}

	public static String getAdDir() {
		return getRootDir() + "/ad";
	}

	/** The start-up ad image. */
	public static String getAdImagePath() {
		return getRootDir() + "/start_ad.jpg";
	}

	public static String getImageDir() {
		return getRootDir() + "/image";
	}

	/** The cached detail JSON of an issue. */
	public static String getDetailPath(String id) {
		return getRootDir() + "/detail/" + id;
	}
}
