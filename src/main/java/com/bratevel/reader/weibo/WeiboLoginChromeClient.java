package com.bratevel.reader.weibo;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the login page's loading progress in the {@link WeiboLoginActivity}'s progress bar.
 */
final class WeiboLoginChromeClient extends WebChromeClient
{
	/**
	 * The {@link WeiboLoginActivity} object.
	 */
	final WeiboLoginActivity activity;
	
	/**
	 * Constructs a new instance of {@link WeiboLoginChromeClient}.
	 * @param activity The {@link WeiboLoginActivity} object.
	 */
	WeiboLoginChromeClient(WeiboLoginActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Notifies the WebView's progress.
	 */
	@Override
	public final void onProgressChanged(WebView webView, int progress)
	{
		// Shown on any update, so a later page load brings the bar back after it was hidden.
		if (activity.progressBar.getVisibility() != View.VISIBLE)
		{
			activity.progressBar.setVisibility(View.VISIBLE);
		}
		activity.progressBar.setProgress(progress);
		// Any value from 96 up hides the bar; the next update below that shows it again.
		if (progress > 95)
		{
			activity.progressBar.setVisibility(View.GONE);
		}
		super.onProgressChanged(webView, progress);
	}
}
