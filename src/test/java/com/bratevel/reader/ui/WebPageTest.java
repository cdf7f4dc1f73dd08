/*
 * Tests the web page activity: it loads the page given in the "url" extra with user id, udid and
 * version appended, and answers action URLs from the page with a login or register dialog. open
 * drives either dialog end to end; each test then waits for the dialog to close and checks the
 * reloaded URL or the toast.
 */
package com.bratevel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.TestApp;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.net.ApiClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web page's user parameters and its login and register dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	String u;
	WebActivity a;
	ShadowWebView w;

	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	@Before
	public void start() throws Exception {
		TestApp.awaitSync();
		u = ApiClient.server + "/web?page=2";
		a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", u)).setup().get();
		w = shadowOf(a.webView);
	}

	Dialog open(String action, String name, String password) {
		// The web view client must claim the action URL by returning true rather than let the web
		// view load it.
		assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(a.webView, u + "&action=" + action));
		// Any action other than "login" is checked against the register dialog.
		Dialog d = action.equals("login") ? a.loginDialog : a.registerDialog;
		assertTrue(d.isShowing());
		((TextView) d.findViewById(R.id.login_username)).setText(name);
		((TextView) d.findViewById(R.id.login_password)).setText(password);
		d.findViewById(R.id.login_button).performClick();
		return d;
	}

	@Test
	public void login() throws Exception {
		String p = "&udid=" + AppInfo.getUdid(a) + "&version=1.0";
		// Before login, user_id is present but empty, e.g. "...&user_id=&udid=...&version=1.0".
		assertEquals(u + "&user_id=" + p, w.getLastLoadedUrl());
		Dialog d = open("login", "reader", "123456");
		assertTrue(TestApp.idleUntil(() -> !d.isShowing()));
		// Logging in as reader/123456 reloads the page with 1 in the same slot.
		assertEquals(u + "&user_id=1" + p, w.getLastLoadedUrl());
	}

	@Test
	public void register() throws Exception {
		// The first attempt uses the taken name "reader", so the dialog stays open with a status
		// text; the fresh name then closes it.
		TextView s = open("register", "reader", "x").findViewById(R.id.login_status);
		assertTrue(TestApp.idleUntil(() -> s.getText().toString().equals("用户名已被注册")));
		Dialog d = open("register", "new", "x");
		assertTrue(TestApp.idleUntil(() -> !d.isShowing()));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}
}
