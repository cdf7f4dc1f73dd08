package com.bratevel.reader.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bratevel.reader.d.BookInfo;

/**
 * The handler to handle UI change notification.
 */
final class BookbuyHandler extends Handler
{
	/**
	 * The {@link com.bratevel.reader.view.BookbuyView} object.
	 */
	final BookbuyView bookbuyView;
	
	/**
	 * Constructs a new instance of {@link com.bratevel.reader.view.BookbuyHandler}.
	 * @param bookbuyView The {@link com.bratevel.reader.view.BookbuyView} object.
	 */
	BookbuyHandler(BookbuyView bookbuyView)
	{
		this.bookbuyView = bookbuyView;
	}

	/**
	 * Handles incoming message.
	 * @param message Sent message.
	 */
	@Override
	public final void handleMessage(Message message)
	{
		//Handle the message to change UI.
		switch (message.what)
		{
			// The codes are the status values sent by the order and status tasks. They send -2
			// when the network or parsing fails.
			case 0:
				bookbuyView.loginListener.showMessage("购买失败");
				break;
			case 1:
				if (bookbuyView.buyListener != null) bookbuyView.buyListener.onFinished();
				bookbuyView.loginListener.showMessage("购买成功");
				break;
			case 2:
				bookbuyView.loginListener.showMessage("登录网上支付");
				bookbuyView.webContainer.setVisibility(View.VISIBLE);
				// The task stores returnUrl before it sends code 2, so the URL is current here.
				bookbuyView.webView.loadUrl(bookbuyView.returnUrl);				
				break;
			case 3:
				BookInfo magazine = (BookInfo) message.obj;
				bookbuyView.showMagazine(magazine);
				break;
			case -1:
				// Code -1 still calls onFinished, because the magazine is already subscribed.
				if (bookbuyView.buyListener != null) bookbuyView.buyListener.onFinished();
				bookbuyView.loginListener.showMessage("你已订阅本杂志，请到订阅列表下载");
				break;
			case -2:
			case -3:
				bookbuyView.loginListener.showMessage("当前网络不给力，请稍候再试");
				break;
		}
		// Progress is hidden for every code, including codes with no case.
		bookbuyView.loginListener.hideProgress();
	}
}
