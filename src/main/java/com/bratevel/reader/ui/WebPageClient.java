package com.bratevel.reader.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Catches the page's requests for a login ("action=login") or a registration ("action=register").
 */
final class WebPageClient extends WebViewClient {
	final WebActivity activity;

	WebPageClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A substring match anywhere in the url; login wins when both appear.
		if (url.contains("action=login")) {
			activity.showLogin();
		} else if (url.contains("action=register")) {
			activity.showRegister();
		} else {
			// false lets the WebView load any other url itself.
			return false;
		}
		return true;
	}
}
