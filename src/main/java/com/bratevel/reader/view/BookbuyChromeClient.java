package com.bratevel.reader.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The standard flavor of {@link WebChromeClient}.
 */
final class BookbuyChromeClient extends WebChromeClient
{
	/**
	 * The {@link BookbuyView} object.
	 */
	final BookbuyView bookbuyView;
	
	/**
	 * Constructs a new instance of {@link BookbuyChromeClient}.
	 * @param bookbuyView The {@link BookbuyView} object.
	 */
	BookbuyChromeClient(BookbuyView bookbuyView)
	{
		this.bookbuyView = bookbuyView;
	}
	
	/**
	 * Notifies the WebView's progress.
	 */
	@Override
	public final void onProgressChanged(WebView webView, int progress)
	{
		try
		{
			if (bookbuyView.progressBar.getVisibility() != View.VISIBLE)
			{
				bookbuyView.progressBar.setVisibility(View.VISIBLE);
			}
			bookbuyView.progressBar.setProgress(progress);
			// The bar is hidden once progress passes 95, so it goes away before the page reports
			// 100. A later callback shows it again.
			if (progress > 95)
			{
				bookbuyView.progressBar.setVisibility(View.GONE);
			}
		}
		catch (Exception ex)
		{
			//Error occurs
			ex.printStackTrace();
		}
		// The superclass is still notified when updating the bar throws.
		super.onProgressChanged(webView, progress);
	}
}
