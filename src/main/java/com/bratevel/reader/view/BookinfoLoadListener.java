package com.bratevel.reader.view;

/**
 * The listener for bookinfo loading.
 */
public interface BookinfoLoadListener
{
	/**
	 * Notifies that the bookinfo load is finished.
	 */
	public void onLoaded();
}
