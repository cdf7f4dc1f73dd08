package com.bratevel.reader.view;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Hides the ad when the close image is clicked.
 */
final class AdImageClickListener implements OnClickListener
{
	/**
	 * The advertisement view.
	 */
	final AdView adView;
	
	/**
	 * Constructs a new instance of {@link AdImageClickListener}.
	 * @param adView The advertisement view object.
	 */
	AdImageClickListener(AdView adView)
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
		// Same action as a click on the strip's background.
		adView.hideAd();
	}
}
