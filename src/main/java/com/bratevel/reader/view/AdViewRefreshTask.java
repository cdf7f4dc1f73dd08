package com.bratevel.reader.view;

import android.os.SystemClock;

/**
 * The background task that notifies the advertisement view after a short delay.
 */
final class AdViewRefreshTask implements Runnable
{
	/**
	 * The advertisement view.
	 */
	final AdView adView;
	
	/**
	 * Constructs a new instance of {@link AdViewRefreshTask}.
	 * @param adView The advertisement view object.
	 */
	AdViewRefreshTask(AdView adView)
	{
		this.adView = adView;
	}
	
	/**
	 * Waits briefly, then sends message 1 to the advertisement view's handler.
	 */
	@Override
	public final void run()
	{
		// The view is changed only through its handler, so this task never touches UI objects on
		// the thread that runs it.
		SystemClock.sleep(100);
		adView.handler.sendEmptyMessage(1);
	}
}
