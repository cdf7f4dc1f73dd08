/*
 * Sends the app's requests to its server over HttpURLConnection and returns each reply as UTF-8
 * text. Each GET wrapper adds its own path to server and passes the caller's query fragment to
 * get, which goes through download and then read. postComment and postWeibo go through post, which
 * writes a multipart body and reads the reply with the same read. Any failure, including a status
 * other than 200, ends as null, so every caller must check for it.
 */
package com.bratevel.reader.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * The app's requests to its server. Queries are fragments that start with '&'; every request answers
 * the server's text, or null when the server can't be reached or refuses.
 */
public final class ApiClient {

	/** The server's address: the one setting that points the app at its server. */
	public static String server = "http://127.0.0.1:8088";

	private static ApiClient instance;

	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** Issues newer than max_id of a title (sort_id 2420) or of one category. */
	public static String fetchBooks(String params) {
		return get("/books", params);
	}

	public static String fetchSortList(String params) {
		return get("/sorts", params);
	}

	public static String fetchAds(String params) {
		return get("/ads", params);
	}

	/** An issue's "detail" or "buy" information. */
	public static String fetchMagazineInfo(String params) {
		return get("/info", params);
	}

	public static String subscribe(String params) {
		return get("/subscribe", params);
	}

	public static String placeOrder(String params) {
		return get("/order", params);
	}

	public static String queryBuyStatus(String params) {
		return get("/subscribe_order", params);
	}

	public static String fetchShelf(String params) {
		return get("/shelf", params);
	}

	public static String login(String params) {
		return get("/login", params);
	}

	public static String register(String params) {
		return get("/register", params);
	}

	public static String checkUpdate(String params) {
		return get("/version", params);
	}

	public static String submitFeedback(String params) {
		return get("/feedback", params);
	}

	/**
	 * No files are passed, so post writes only the text fields.
	 */
	public static String postComment(Map params) {
		return post("/comment", params, null);
	}

	/** Posts the text fields and the files (name to File) as a multipart form. */
	public static String postWeibo(Map params, Map files) {
		return post("/weibo/post", params, files);
	}

	private static String get(String path, String params) {
		// Queries start with '&', so the address reads like server + "/books?&sort_id=7&max_id=0",
		// with the empty first pair left in.
		byte[] data = download(server + path + "?" + params);
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The bytes at url, or null. */
	public static byte[] download(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] read(HttpURLConnection connection) throws Exception {
		// Waits up to 5 s to connect and 15 s between reads before failing.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(15000);
		// getResponseCode sends the request; any status but 200, 201 and 204 included, answers
		// null without reading the body.
		if (connection.getResponseCode() != 200) {
			return null;
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read reports the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String post(String path, Map params, Map files) {
		// The boundary must not occur inside the body; the millisecond stamp makes it differ from
		// call to call.
		String boundary = "----bratevel" + System.currentTimeMillis();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			// params must not be null; each entry becomes one form part whose value is its string
			// form.
			for (Object key : params.keySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
						+ params.get(key) + "\r\n").getBytes("UTF-8"));
			}
			if (files != null) {
				for (Object key : files.keySet()) {
					File file = (File) files.get(key);
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					// The whole file is read into memory before it is written.
					out.write(Files.readAllBytes(file.toPath()));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing boundary ends in "--" so the server knows no part follows.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The reply goes through read, so a status other than 200 gives null here too.
			byte[] data = read(connection);
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
