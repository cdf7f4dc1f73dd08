package com.bratevel.reader.weibo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Catches the login page's return address and reports its status to the
 * {@link WeiboLoginActivity}'s handler.
 */
final class WeiboLoginWebViewClient extends WebViewClient
{
	/**
	 * The {@link WeiboLoginActivity} object.
	 */
	final WeiboLoginActivity activity;
	
	/**
	 * Constructs a new instance of {@link WeiboLoginWebViewClient}.
	 * @param activity The {@link WeiboLoginActivity} object.
	 */
	WeiboLoginWebViewClient(WeiboLoginActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Handles user actions inside the WebView object.
	 * @param webView The WebView object.
	 * @param url The URL to load.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		// The return address is never loaded; returning true keeps the WebView from opening it.
		if (url.contains("/weibo/return?status="))
		{
			// Only a URL ending exactly in "status=1" counts as success; "status=10" or
			// "status=1&x=2" report failure.
			activity.handler.sendEmptyMessage(url.endsWith("status=1") ? 1 : 0);
			return true;
		}
		// false lets the WebView load every other page itself.
		return false;
	}
}
