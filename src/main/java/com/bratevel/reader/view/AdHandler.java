package com.bratevel.reader.view;

import android.os.Handler;
import android.os.Message;

import com.bratevel.reader.i.AppInfo;

/**
 * The handler to show the loaded ads and to close the ad popup.
 */
final class AdHandler extends Handler
{
	/**
	 * The {@link com.bratevel.reader.view.AdView} object.
	 */
	final AdView adView;
	
	/**
	 * Constructs a new instance of {@link com.bratevel.reader.view.AdHandler}.
	 * @param adView The {@link com.bratevel.reader.view.AdView} object.
	 */
	AdHandler(AdView adView)
	{
		this.adView = adView;
	}

	/**
	 * Handles incoming message.
	 * @param message Sent message.
	 */
	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
			case 0:
				// 0 shows the ads already stored in AppInfo.adList; obj is not read.
				adView.showAds(AppInfo.adList);
				break;
			case 1:
				// 1 closes the popup only if it exists and still shows, so repeated closes do
				// nothing.
				if (adView.popupWindow != null && adView.popupWindow.isShowing()) adView.popupWindow.dismiss();
				break;
		}
	}
}
