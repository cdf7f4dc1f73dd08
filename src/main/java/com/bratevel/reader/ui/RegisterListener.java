/*
 * Handles a successful registration for a WebActivity by showing a toast and closing the register
 * dialog and, if it is showing, the login dialog; nothing is reloaded.
 */
package com.bratevel.reader.ui;

import com.bratevel.reader.view.RegisterCallback;

final class RegisterListener implements RegisterCallback {
	final WebActivity activity;
	
	RegisterListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRegisterSuccess() {
		activity.showToast("注册成功");
		if (activity.registerDialog != null) {
			activity.registerDialog.dismiss();
		}
		if (activity.loginDialog != null && activity.loginDialog.isShowing()) {
			activity.loginDialog.dismiss();
		}
	}
	
}
