package com.bratevel.reader.weibo;

import com.bratevel.reader.net.ApiClient;

/**
 * Loads the server's login page into the {@link WeiboLoginActivity}'s WebView.
 */
final class LoginPageLoader implements Runnable
{
	/**
	 * The {@link WeiboLoginActivity} object.
	 */
	final WeiboLoginActivity activity;
	
	/**
	 * Constructs a new instance of {@link LoginPageLoader}.
	 * @param activity The {@link WeiboLoginActivity} object.
	 */
	LoginPageLoader(WeiboLoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Must run on the WebView's thread, as WebView methods require. urlParams follows "?" as
		// is, so it must already be an encoded query without its own "?".
		activity.webView.loadUrl(ApiClient.server + "/weibo/login?" + activity.urlParams);
	}
}
