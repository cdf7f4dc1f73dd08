package com.bratevel.reader.e;

/**
 * What the detail panel asks of its screen, besides messages, progress and login.
 */
public interface BookinfoListener extends LoginCallback {

	/** The issue is paid and not owned: the purchase panel opens. */
	void handleSubscribeFailure(String magazineId);

	/**
	 * These tap handlers get the id of the issue that the tap concerns.
	 */
	void onPriceClicked(String magazineId);

	void onSubscribeClicked(String magazineId);
}
