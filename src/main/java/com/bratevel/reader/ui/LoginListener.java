/*
 * Handles a WebActivity login result: success shows a toast, closes an open login dialog and loads
 * the stored URL plus the user parameters; failure reloads the activity.
 */
package com.bratevel.reader.ui;

final class LoginListener implements com.bratevel.reader.view.LoginListener {
	
	private final String url;
	final WebActivity activity;
	
	LoginListener(WebActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onSuccess() {
		activity.showToast("登录成功");
		if (activity.loginDialog != null && activity.loginDialog.isShowing()) {
			activity.loginDialog.dismiss();
		}
		activity.webView.loadUrl(this.url + activity.getUserParams());
	}

	@Override
	public final void onFailure() {
		activity.reload();
	}
	
}
