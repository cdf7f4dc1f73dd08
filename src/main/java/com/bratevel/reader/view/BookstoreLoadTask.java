package com.bratevel.reader.view;

import com.bratevel.reader.net.ApiClient;
import com.bratevel.reader.g.JsonParser;
import com.bratevel.reader.i.AppInfo;

/**
 * The background task to load bookstore content.
 */
final class BookstoreLoadTask implements Runnable
{
	/**
	 * The {@link BookstoreView} object.
	 */
	final BookstoreView bookstoreView;
	
	/**
	 * Constructs a new instance of {@link BookstoreLoadTask}.
	 * @param bookstoreView The {@link BookstoreView} object.
	 */
	BookstoreLoadTask(BookstoreView bookstoreView)
	{
		this.bookstoreView = bookstoreView;
	}
	
	/**
	 * Executes the bookstore loading task asynchronously.
	 */
	public void run() 
	{
		//Get the start magazine identification
		String startId = bookstoreView.storeListener.getStoreAdapter().getMaxId();
		// A null or empty max id becomes "0", so the request never carries an empty max_id.
		if ((startId == null) || (startId.equals("")))
		{
			startId = "0";
		}
		
		//Send request to get data
		String parameters = "&sort_id=2420&max_id=" + startId + 
				"&udid=" + AppInfo.getUdid(bookstoreView.getContext()) + 
				"&version=" + AppInfo.getVersion(bookstoreView.getContext());
		bookstoreView.storeListener.showProgress();
		String json = ApiClient.fetchBooks(parameters);
		
		//Parse json data and refresh UI
		if (json != null)
		{
			// Books are saved before the message is sent, so the handler's refresh sees them.
			bookstoreView.storeListener.getStoreAdapter().saveBooks(JsonParser.parseBooks(json));
			bookstoreView.handler.sendEmptyMessage(0);
		}
		else
		{
			// Only a null response is reported as a failure. Any other response is parsed and
			// saved as returned.
			bookstoreView.handler.sendEmptyMessage(-1);
		}
	}
}
