package com.bratevel.reader.e;

/**
 * What a panel asks of its screen: messages, progress and the login dialog. Tasks call it from worker
 * threads, so implementations post to the UI thread.
 */
public interface LoginCallback {

	void showMessage(String message);

	void showProgress();

	void hideProgress();

	void showLoading(String message);

	/**
	 * Called when the action needs a logged-in user first.
	 */
	void onLoginRequired();
}
