package com.bratevel.reader.view;

import org.json.JSONObject;

import com.bratevel.reader.net.ApiClient;

/**
 * The background task to check or place an order.
 */
final class BookbuyOrderTask implements Runnable
{
	/**
	 * The {@link BookbuyView} object.
	 */
	final BookbuyView bookbuyView;
	
	/**
	 * The URL to check the status.
	 */
	private final String url;
	
	/**
	 * Constructs a new instance of {@link BookbuyOrderTask}.
	 * @param bookbuyView The {@link BookbuyView} object.
	 * @param url The URL of magazine.
	 */
	BookbuyOrderTask(BookbuyView bookbuyView, String url)
	{
		this.bookbuyView = bookbuyView;
		this.url = url;
	}
	
	/**
	 * Executes the ordering task asynchronously.
	 */
	public final void run() 
	{
		try
		{
			bookbuyView.loginListener.showProgress();
			String json = ApiClient.placeOrder(url);
			JSONObject jsonObject = new JSONObject(json);
			// The status arrives as a string. If it is missing or not numeric, parseInt throws and
			// the catch block reports -2.
			int status = Integer.parseInt(jsonObject.optString("status"));
			if (status == 2)
			{
				// Both URLs are stored before the message is sent, so the handler and the web
				// client see them when status 2 is handled.
				bookbuyView.returnUrl = jsonObject.optString("return_url");
				bookbuyView.backUrl = jsonObject.optString("back_url");
			}
			bookbuyView.handler.sendEmptyMessage(status);
		}
		catch (Exception ex)
		{
			//Error occurs
			ex.printStackTrace();
			bookbuyView.handler.sendEmptyMessage(-2);
		}
	}
}
