package com.bratevel.reader.view;

/**
 * Told when the register form's account was accepted.
 */
public interface RegisterCallback {

	/**
	 * Called on the main thread after the server accepts the account, once the status line has
	 * been cleared.
	 */
	void onRegisterSuccess();
}
