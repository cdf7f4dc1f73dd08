package com.bratevel.reader.view;

/**
 * The listener for login.
 */
public interface LoginListener
{
	/**
	 * Notifies that the login is finished successfully.
	 */
	public void onSuccess();
	
	/**
	 * Notifies that the login is failed.
	 */
	public void onFailure();
}
