package com.bratevel.reader.view;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The standard flavor of {@link WebViewClient}.
 */
final class BookbuyWebViewClient extends WebViewClient
{
	/**
	 * The {@link BookbuyView} object.
	 */
	final BookbuyView bookbuyView;
	
	/**
	 * Constructs a new instance of {@link BookbuyWebViewClient}.
	 * @param bookbuyView The {@link BookbuyView} object.
	 */
	BookbuyWebViewClient(BookbuyView bookbuyView)
	{
		this.bookbuyView = bookbuyView;
	}

	/**
	 * Handles the error message.
	 * @param view The WebView object.
	 * @param errorCode The error code.
	 * @param description The description of error.
	 * @param failingUrl The URL that failed.
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) 
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		//Escape the failing URL before placing it into the HTML attribute
		String safeUrl = failingUrl == null ? null : TextUtils.htmlEncode(failingUrl);
		// The failing URL is HTML-encoded so that a quote in it cannot end the href attribute. A
		// null URL ends up as the text "null" in the link.
		String html = "<html><head><meta content='text/html; charset=utf-8' http-equiv='Content-Type' /></head><body><center>加载内容失败，请点击<a href='" + safeUrl + "'>刷新</a></center></body></html>";
		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	
	/**
	 * Handles user actions inside the WebView object.
	 * @param webView The WebView object.
	 * @param url The URL to load.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		//Hide web view
		if (url.contains(bookbuyView.backUrl))
		{
			bookbuyView.hideWebView();
		}
		
		//Check if purchase is complete
		else if (url.contains("http://iphone.shop.example/androidmobile/mobile_order_return.php?status"))
		{
			// Adding 7 skips "status" and the character after it, so "...php?status=1" yields "1".
			// Any trailing parameter makes the result differ from "1", and the purchase is
			// reported as failed.
			int index = url.indexOf("status");
			String result = url.substring(index + 7);
			if (result.equals("1"))
			{
				bookbuyView.handler.sendEmptyMessage(1);
			}
			else
			{
				bookbuyView.handler.sendEmptyMessage(0);
			}
			// The web view is hidden whether the purchase succeeded or failed.
			bookbuyView.hideWebView();
		}
		
		//Call the implementation of super-class
		else 
		{
			return super.shouldOverrideUrlLoading(webView, url);
		}
		// Returning true stops the WebView from loading the back or return URL it intercepted.
		return true;
	}
}
