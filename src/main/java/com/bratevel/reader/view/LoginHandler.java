package com.bratevel.reader.view;

import android.os.Handler;
import android.os.Message;

/**
 * The handler to handle UI change notification.
 */
final class LoginHandler extends Handler
{
	/**
	 * The {@link com.bratevel.reader.view.LoginView} object.
	 */
	final LoginView loginView;
	
	/**
	 * Constructs a new instance of {@link com.bratevel.reader.view.LoginHandler}.
	 * @param loginView The {@link com.bratevel.reader.view.LoginView} object.
	 */
	LoginHandler(LoginView loginView)
	{
		this.loginView = loginView;
	}

	/**
	 * Handles incoming message.
	 * @param message Sent message.
	 */
	@Override
	public void handleMessage(Message message)
	{
		//Update UI
		loginView.loginButton.setEnabled(true);
		// The button is re-enabled for every code, including codes with no case, so the user can
		// try again.
		switch (message.what)
		{
			case 1:
				// On success the listener is notified first, then both inputs and the status text
				// are cleared.
				if (loginView.loginListener != null) loginView.loginListener.onSuccess();
				loginView.usernameInput.setText("");
				loginView.passwordInput.setText("");
				loginView.statusLabel.setText("");
				break;
			case 0:
				loginView.statusLabel.setText("登录请求失败");
				break;
			case 2:
				// Code 2 expects a String in obj and shows it as the status text. Any other type
				// throws a ClassCastException.
				String status = (String) message.obj;
				loginView.statusLabel.setText(status);
				break;
		}
	}
}
