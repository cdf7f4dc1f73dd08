package com.bratevel.reader.view;

import com.bratevel.reader.g.JsonParser;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.net.ApiClient;

/**
 * The background task to load the ad list once and then show it.
 */
final class AdLoadTask implements Runnable
{
	/**
	 * The advertisement view.
	 */
	final AdView adView;
	
	/**
	 * Constructs a new instance of {@link AdLoadTask}.
	 * @param adView The advertisement view object.
	 */
	AdLoadTask(AdView adView)
	{
		this.adView = adView;
	}
	
	/**
	 * Fetches the ads when none are loaded yet, then sends message 0 to the advertisement view's handler.
	 */
	@Override
	public final void run()
	{
		// The list is shared app-wide, so the server is asked only while it is empty; a failed
		// fetch leaves it empty and the next run asks again.
		if (AppInfo.adList.isEmpty())
		{
			String parameters = "&sort_id=2420&version=" + AppInfo.getVersion(adView.getContext()) + "&ad_location=3";
			AppInfo.adList = JsonParser.parseAdList(ApiClient.fetchAds(parameters));
		}
		// Sent whether or not a fetch happened, so the view always gets to show what is loaded.
		adView.handler.sendEmptyMessage(0);
	}
}
