/*
 * Opens the address from the "url" extra in a JavaScript-enabled WebView, each time with the user
 * id, device id and version appended. WebPageClient turns login and register links into calls to
 * showLogin and showRegister, whose dialogs are built once and then reused. The login listener is
 * given the page address.
 */
package com.bratevel.reader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import com.bratevel.reader.R;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.view.LoginView;
import com.bratevel.reader.view.RegisterView;

/**
 * A web page, such as an ad's, opened with the user's parameters. When the page asks for a login or
 * a registration, it shows the matching dialog.
 */
public class WebActivity extends Activity {

	WebView webView;
	Dialog loginDialog;
	Dialog registerDialog;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebPageClient(this));
		// The address is kept so reload can build it again with the current user.
		url = getIntent().getStringExtra("url");
		reload();
	}

	/** The user's query parameters, appended to the page's address (Context.getParams is another thing). */
	final String getUserParams() {
		String userId = LoginManager.getUserId(this);
		// A logged-out user gives an empty value, as in "&user_id=&udid=...&version=..."; the
		// fragment starts with '&' and is appended as is, so url must already carry its own '?'.
		return "&user_id=" + (userId == null ? "" : userId) + "&udid=" + AppInfo.getUdid(this) + "&version="
				+ AppInfo.getVersion(this);
	}

	final void reload() {
		// getUserParams is read at each call, so a later reload picks up a user id stored since.
		webView.loadUrl(url + getUserParams());
	}

	final void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// Centred on screen instead of the default position near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	final void showLogin() {
		if (loginDialog == null) {
			LoginView loginView = new LoginView(this);
			loginView.setLoginListener(new LoginListener(this, url));
			loginDialog = new Dialog(this);
			loginDialog.setTitle("登录");
			loginDialog.setContentView(loginView);
		}
		loginDialog.show();
	}

	final void showRegister() {
		if (registerDialog == null) {
			RegisterView registerView = new RegisterView(this);
			registerView.setRegisterCallback(new RegisterListener(this));
			registerDialog = new Dialog(this);
			registerDialog.setTitle("注册");
			registerDialog.setContentView(registerView);
		}
		registerDialog.show();
	}
}
