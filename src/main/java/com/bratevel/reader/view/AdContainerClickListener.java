package com.bratevel.reader.view;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Hides the ad when the ad strip's background is clicked.
 */
final class AdContainerClickListener implements OnClickListener
{
	/**
	 * The advertisement view.
	 */
	final AdView adView;
	
	/**
	 * Constructs a new instance of {@link AdContainerClickListener}.
	 * @param adView The advertisement view object.
	 */
	AdContainerClickListener(AdView adView)
	{
		this.adView = adView;
	}
	
	/**
	 * Hides the ad.
	 * @param view The clicked view.
	 */
	@Override
	public final void onClick(View view)
	{
		// Same action as a click on the close image.
		adView.hideAd();
	}
}
