package com.bratevel.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.bratevel.reader.d.AdResponse;
import com.bratevel.reader.ui.WebActivity;

/**
 * Opens an ad's link in the web page screen.
 */
final class AdItemClickListener implements OnClickListener
{
	/**
	 * The advertisement view.
	 */
	final AdView adView;
	
	/**
	 * The clicked ad.
	 */
	private final AdResponse ad;
	
	/**
	 * Constructs a new instance of {@link AdItemClickListener}.
	 * @param adView The advertisement view object.
	 * @param ad The ad of the image.
	 */
	AdItemClickListener(AdView adView, AdResponse ad)
	{
		this.adView = adView;
		this.ad = ad;
	}
	
	/**
	 * Starts {@link WebActivity} with the ad's link.
	 * @param view The clicked image.
	 */
	@Override
	public final void onClick(View view)
	{
		// The view's own context is used, so when it is an Activity the page opens in that
		// screen's task.
		Context context = adView.getContext();
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", ad.getLink());
		// Starting an activity from a context that is not an Activity, such as the application
		// context, requires FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
