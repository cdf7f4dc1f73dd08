package com.bratevel.reader.view;

import android.os.Handler;
import android.os.Message;

/**
 * The handler to handle UI change notification.
 */
final class BookstoreHandler extends Handler
{
	/**
	 * The {@link com.bratevel.reader.view.BookstoreView} object.
	 */
	final BookstoreView bookstoreView;
	
	/**
	 * Constructs a new instance of {@link com.bratevel.reader.view.BookstoreHandler}.
	 * @param bookstoreView The {@link com.bratevel.reader.view.BookstoreView} object.
	 */
	BookstoreHandler(BookstoreView bookstoreView)
	{
		this.bookstoreView = bookstoreView;
	}

	/**
	 * Handles incoming message.
	 * @param message Sent message.
	 */
	@Override
	public final void handleMessage(Message message)
	{
		//Handle the message to change UI.
		bookstoreView.refreshLabel.setEnabled(true);
		switch (message.what)
		{
			case 0:
				// Code 0 means the load task has already saved new books. Code -1 means no
				// response arrived.
				bookstoreView.showRefresh(false);
				bookstoreView.refresh();
				break;
			case -1:
				bookstoreView.storeListener.showMessage("刷新数据失败");
				bookstoreView.refreshLabel.setText("点击刷新");
				bookstoreView.showRefresh(true);
				break;
		}
		// The refresh label is re-enabled and progress is hidden for every code, including codes
		// with no case.
		bookstoreView.storeListener.hideProgress();
	}
}
