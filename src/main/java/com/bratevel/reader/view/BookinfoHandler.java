package com.bratevel.reader.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bratevel.reader.d.BookInfo;

/**
 * The handler to handle UI change notification.
 */
final class BookinfoHandler extends Handler
{
	/**
	 * The {@link com.bratevel.reader.view.BookinfoView} object.
	 */
	final BookinfoView bookinfoView;
	
	/**
	 * Constructs a new instance of {@link BookinfoHandler}.
	 * @param bookinfoView The {@link com.bratevel.reader.view.BookinfoView} object.
	 */
	BookinfoHandler(BookinfoView bookinfoView)
	{
		this.bookinfoView = bookinfoView;
	}

	/**
	 * Handles incoming message.
	 * @param message Sent message.
	 */
	@Override
	public final void handleMessage(Message message)
	{
		//Update UI for subscribe operation
		switch (message.what)
		{
			// Codes 0, 1 and -2 carry a magazine id in obj. They act only when it matches the
			// magazine shown now, so a reply for another magazine is ignored.
			case 0:
				if (message.obj.equals(bookinfoView.magazineId)) bookinfoView.detailListener.handleSubscribeFailure(bookinfoView.magazineId);
				break;
			case 1:
				if (message.obj.equals(bookinfoView.magazineId))
				{
					bookinfoView.coverImage.setVisibility(View.INVISIBLE);
					bookinfoView.priceLabel.setVisibility(View.VISIBLE);
					// An old price of "0" means there is none to show. Without loaded detail, the
					// label stays hidden.
					if (bookinfoView.magazineDetail == null || bookinfoView.magazineDetail.getOldPrice().equals("0"))
					{
						bookinfoView.oldPriceLabel.setVisibility(View.GONE);
					}
					else
					{
						bookinfoView.oldPriceLabel.setVisibility(View.VISIBLE);
					}
				}
				break;
			case -2:
				if (message.obj.equals(bookinfoView.magazineId)) bookinfoView.detailListener.showMessage("当前网络不给力，请稍候再试");
				break;
			case 3:
				// Code 3 stores the detail without an id check. Code 1 reads it later to decide on
				// the old price.
				bookinfoView.magazineDetail = (BookInfo) message.obj;
				bookinfoView.showDetail(bookinfoView.magazineDetail);
				break;
			case -3:
				bookinfoView.detailListener.showMessage("当前网络不给力，请稍候再试");
				break;
		}
		bookinfoView.detailListener.hideProgress();
	}
}
