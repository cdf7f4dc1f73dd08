/*
 * Tests the Weibo login, share and comment activities against the stub server. in() logs the
 * device in on both sides: it calls the stub's auth URL with this udid and sets the local login
 * state to 1. Tests that skip it have only the local state or none. They check the redirects to
 * WeiboLoginActivity through toLogin, and the failures. post() builds the extras a share starts
 * with.
 */
package com.bratevel.reader.weibo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.TestApp;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.net.ApiClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: sharing to Weibo, the Weibo login page and comments, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	@BeforeClass
	public static void start() throws Exception {
		TestApp.server();
	}

	@Before
	public void sync() throws Exception {
		TestApp.awaitSync();
	}

	private static void in() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The stub records the login for this udid; opening and closing the stream is enough to
		// send the request.
		new URL(ApiClient.server + "/weibo/auth?name=a&_udid=" + AppInfo.getUdid(app)).openStream().close();
		LoginManager.setLoginState(app, 1);
	}

	private static Intent post() {
		return new Intent().putExtra("imagePath", "stubs/data/ad_1.png").putExtra("title", "T")
				.putExtra("magId", "1").putExtra("articleId", "");
	}

	private static void toLogin(Activity a) {
		assertEquals(WeiboLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void login() throws Exception {
		WeiboLoginActivity a = Robolectric.buildActivity(WeiboLoginActivity.class).setup().get();
		WebView w = a.webView;
		// One second on the main looper lets the activity issue its first page load.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		String url = shadowOf(w).getLastLoadedUrl(), udid = AppInfo.getUdid(a);
		assertTrue(url, url.startsWith(ApiClient.server + "/weibo/login?"));
		String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		// The login form must post to /weibo/auth and carry this device's udid.
		assertTrue(page, page.contains("action='/weibo/auth'") && page.contains("value='" + udid + "'"));
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
		assertEquals(40, a.progressBar.getProgress());
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		// At 100 percent the bar is hidden instead of updated.
		assertEquals(View.GONE, a.progressBar.getVisibility());
		HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.server + "/weibo/auth?_udid=" + udid
				+ "&name=a&password=b").openConnection();
		// Forces the request; getURL then gives the final URL after any redirect HttpURLConnection
		// followed.
		c.getResponseCode();
		// The client must claim that URL; idling the looper afterwards sets the login state and
		// finishes the activity.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, c.getURL().toString()));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, LoginManager.getLoginState(a));
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(WeiboLoginActivity.class).setup().get();
		a.findViewById(R.id.btn_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void share() throws Exception {
		in();
		WeiboSendActivity a = Robolectric.buildActivity(WeiboSendActivity.class, post()).setup().get();
		assertEquals("分享 T", ((TextView) a.findViewById(R.id.edit_input)).getText().toString());
		// Remaining characters: the limit is 120 and the default text "分享 T" has 4, so 116 are
		// left.
		assertEquals("116", ((TextView) a.findViewById(R.id.text_count)).getText().toString());
		a.sendButton.performClick();
		assertTrue(TestApp.idleUntil(a::isFinishing));
		assertEquals("发送成功", getTextOfLatestToast());
		a = Robolectric.buildActivity(WeiboSendActivity.class, post()).setup().get();
		a.sendButton.performClick();
		// An identical second share is refused; the button is enabled again and the activity stays
		// open.
		assertTrue(TestApp.idleUntil(a.sendButton::isEnabled));
		assertEquals("不能重复发送相同内容！", getTextOfLatestToast());
	}

	@Test
	public void shareRules() throws Exception {
		ActivityController<WeiboSendActivity> c = Robolectric.buildActivity(WeiboSendActivity.class, post()).setup();
		WeiboSendActivity a = c.get();
		Button out = a.findViewById(R.id.btn_logout);
		EditText e = a.findViewById(R.id.edit_input);
		TextView n = a.findViewById(R.id.text_count);
		assertEquals("登录", out.getText());
		LoginManager.setLoginState(a, 1);
		// Pausing and resuming lets the button pick up the new login state.
		c.pause().resume();
		assertEquals("注销", out.getText());
		e.setText("a".repeat(121));
		// 121 characters give 120 - 121 = -1.
		assertEquals("-1", n.getText().toString());
		a.sendButton.performClick();
		assertEquals("字数超出限制！", getTextOfLatestToast());
		e.setText(" ");
		a.sendButton.performClick();
		assertEquals("请输入评论内容！", getTextOfLatestToast());
		e.setText("a".repeat(120));
		// At exactly 120 the count turns red, yet sending is still allowed.
		assertEquals(Color.RED, n.getCurrentTextColor());
		a.sendButton.performClick();
		assertTrue(TestApp.idleUntil(a.sendButton::isEnabled));
		// Only the local state was set here, without in(); the stub answers expired, the state
		// drops to -1 and the login page starts.
		assertEquals("登录已过期，请重新登录", getTextOfLatestToast());
		assertEquals(-1, LoginManager.getLoginState(a));
		toLogin(a);
		// With the state at -1, the send button goes straight to the login page.
		a.sendButton.performClick();
		toLogin(a);
		LoginManager.setLoginState(a, 1);
		// Logout resets the state to -1 and turns the label back to login.
		out.performClick();
		assertEquals(-1, LoginManager.getLoginState(a));
		assertEquals("登录", out.getText());
	}

	@Test
	public void comment() throws Exception {
		in();
		CommentSendAcitivty a = Robolectric.buildActivity(CommentSendAcitivty.class, new Intent()
				.putExtra("magId", "1").putExtra("articleId", "5").putExtra("name", "bob")).setup().get();
		EditText e = a.findViewById(R.id.comment_input);
		// The name extra prefills a reply prefix.
		assertEquals("回复@bob:", e.getText().toString());
		e.append("hi");
		a.sendButton.performClick();
		assertTrue(TestApp.idleUntil(a::isFinishing));
		assertEquals("评论成功", getTextOfLatestToast());
		// The stub stores comments as "magId/articleId: text".
		assertTrue(TestApp.server().comments.contains("1/5: 回复@bob:hi"));
	}

	@Test
	public void commentRules() throws Exception {
		CommentSendAcitivty a = Robolectric.buildActivity(CommentSendAcitivty.class, new Intent().putExtra("magId", "1"))
				.setup().get();
		// With no login state, the send opens the login page.
		a.sendButton.performClick();
		toLogin(a);
		LoginManager.setLoginState(a, 1);
		a.sendButton.performClick();
		assertEquals("请输入评论内容！", getTextOfLatestToast());
		((EditText) a.findViewById(R.id.comment_input)).setText("x");
		a.sendButton.performClick();
		assertTrue(TestApp.idleUntil(a.sendButton::isEnabled));
		// Sent with only the local login state, the comment fails and the activity stays open.
		assertEquals("评论失败", getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
