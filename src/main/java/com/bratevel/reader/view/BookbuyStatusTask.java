package com.bratevel.reader.view;

import org.json.JSONObject;

import com.bratevel.reader.net.ApiClient;

/**
 * The background task to check the status of a magazine.
 */
final class BookbuyStatusTask implements Runnable
{
	/**
	 * The {@link BookbuyView} object.
	 */
	final BookbuyView bookbuyView;
	
	/**
	 * The URL to check.
	 */
	private final String url;
	
	/**
	 * Constructs a new instance of {@link BookbuyStatusTask}.
	 * @param bookbuyView The {@link BookbuyView} object.
	 * @param url The URL to check.
	 */
	BookbuyStatusTask(BookbuyView bookbuyView, String url)
	{
		this.bookbuyView = bookbuyView;
		this.url = url;
	}
	
	/**
	 * Executes the status check task asynchronously.
	 */
	public final void run() 
	{
		try
		{
			bookbuyView.loginListener.showProgress();
			String json = ApiClient.queryBuyStatus(url);
			if (json == null) 
			{
				// A null response gets the same network-failure code that the catch block sends.
				bookbuyView.handler.sendEmptyMessage(-2);
			}
			else
			{
				JSONObject jsonObject = new JSONObject(json);
				// Unlike the order task, optInt gives 0 for a missing or non-numeric status. The
				// handler reports 0 as a failed purchase.
				int status = jsonObject.optInt("status");
				if (status == 2)
				{
					bookbuyView.returnUrl = jsonObject.optString("return_url");
					bookbuyView.backUrl = jsonObject.optString("back_url");
				}
				bookbuyView.handler.sendEmptyMessage(status);
			}
		}
		catch (Exception ex)
		{
			//Error occurs
			ex.printStackTrace();
			bookbuyView.handler.sendEmptyMessage(-2);
		}
	}
}
