package com.bratevel.reader.view;

/**
 * The listener for book purchase.
 */
public interface BookbuyFinishListener
{
	/**
	 * Notifies that the book purchase is finished successfully.
	 */
	public void onFinished();
}
