/*
 * Tests the main activity's store, detail, purchase and login views against the stub server. Each
 * test drives the activity through clicks, key events and broadcasts, then waits with until or
 * toast. Offline cases point ApiClient.server at CLOSED, and online restores the saved address
 * after each test, so a failed assertion cannot leave later tests offline. The local books table,
 * cached detail files and the loaded-category and loaded-detail sets are cleared or rewritten
 * where a test needs a known start.
 */
package com.bratevel.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.TestApp;
import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.FileUtils;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.net.ApiClient;
import com.bratevel.reader.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Issue 4: the main screen's store, detail, purchase and login, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Loopback port 1, used as an address where requests fail.
	 */
	private static final String CLOSED = "http://127.0.0.1:1";
	private static String server;
	private MainActivity a;
	private BookstoreView store;
	private BookinfoView info;
	private BookbuyView buy;

	@BeforeClass
	public static void serve() throws Exception {
		TestApp.server();
		server = ApiClient.server;
	}

	@Before
	public void start() throws Exception {
		TestApp.awaitSync();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		store = a.findViewById(R.id.main_bookstore);
		info = a.findViewById(R.id.main_bookinfo);
		buy = a.findViewById(R.id.main_bookbuy);
	}

	@After
	public void online() {
		ApiClient.server = server;
	}

	/**
	 * Fails the test if TestApp.idleUntil returns false for the condition.
	 */
	private static void until(BooleanSupplier done) throws Exception {
		assertTrue(TestApp.idleUntil(done));
	}

	private static void toast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void back() {
		// Sends the back key straight to onKeyDown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void store() throws Exception {
		// Emptied so that the later check can see category 101 being added.
		AppInfo.loadedCategories.clear();
		ListView list = store.findViewById(R.id.bookstore_listview);
		// Removes rows with id above 5; the online refresh below brings the list back to 6
		// entries.
		a.getStoreAdapter().getWritableDatabase().execSQL("DELETE FROM books WHERE id > 5");
		store.refresh();
		// With the closed address the refresh fails, and the label must still offer a retry
		// afterwards.
		ApiClient.server = CLOSED;
		store.refreshLabel.performClick();
		toast("刷新数据失败");
		ApiClient.server = server;
		assertEquals("点击刷新", store.refreshLabel.getText().toString());
		store.refreshLabel.performClick();
		until(() -> list.getCount() == 6);
		list.performItemClick(null, 0, 0);
		// The first row opens issue 8 in the detail view, and back returns to the store.
		until(() -> "2012年第8期".equals(text(info, R.id.bookinfo_label_1)));
		back();
		store.galleryFlow.setSelection(1);
		until(() -> "影像日记".equals(store.emptyLabel.getText().toString()));
		int stripTop = TestApp.showAdStrip(a);
		// Both the empty label and the refresh image must end at or above the ad strip's top.
		assertTrue(TestApp.bottom(store.emptyLabel) <= stripTop && TestApp.bottom(store.refreshImage) <= stripTop);
		assertEquals(R.drawable.refresh_button_day, shadowOf(store.refreshImage.getDrawable()).getCreatedFromResId());
		store.galleryFlow.performItemClick(store.galleryFlow.getSelectedView(), 1, 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("2012年第6期", ((BookInfo) list.getItemAtPosition(0)).getTitle());
		assertEquals(2, list.getCount());
		a.findViewById(R.id.main_mode_button).performClick();
		// The mode button hides the list.
		assertEquals(View.INVISIBLE, list.getVisibility());
		store.galleryFlow.setSelection(0);
		until(() -> "101".equals(store.categoryId));
		store.refreshImage.performClick();
		// Refreshing category 101 loads 3 issues, shows the list and records the category as
		// loaded.
		until(() -> list.getCount() == 3 && list.getVisibility() == View.VISIBLE);
		assertTrue(AppInfo.loadedCategories.contains("101"));
		a.findViewById(R.id.main_mode_button).performClick();
		store.refreshImage.performClick();
		// The category is already loaded, so after the mode toggle the refresh must show the list
		// at once; this is why no until is used.
		assertTrue(list.getCount() == 3 && list.getVisibility() == View.VISIBLE);
	}

	@Test
	public void startUpStatuses() throws Exception {
		a.getStoreAdapter().getWritableDatabase().execSQL("DELETE FROM books");
		// Statuses -1 and 1 are sent in turn; together they must leave the network toast and the
		// refresh label.
		for (int status : new int[] { -1, 1 }) {
			a.sendBroadcast(new Intent("mobile_bratevel_init_single").putExtra("status", status));
		}
		toast("网络不可用，请检查网络设置");
		assertTrue(store.refreshLabel.isShown());
		a.sendBroadcast(new Intent("mobile_bratevel_init_single").putExtra("status", 0));
		// Status 0 swaps the refresh label for the refresh image.
		until(() -> !store.refreshLabel.isShown() && store.refreshImage.isShown());
	}

	@Test
	public void detail() throws Exception {
		AppInfo.loadedDetails.clear();
		// The cached detail for 6 has a catalog, and the one for 7 has none.
		FileUtils.writeFile(AppInfo.getDetailPath("6"), "{\"detail\":{\"title\":\"旧\",\"old_price\":\"8\",\"catalog\":[]}}".getBytes());
		FileUtils.writeFile(AppInfo.getDetailPath("7"), "{\"detail\":{\"title\":\"旧\",\"old_price\":\"8\"}}".getBytes());
		a.openMagazine("6");
		// Issue 6 is shown straight from its cache, with no waiting.
		assertEquals("旧", text(info, R.id.bookinfo_label_1));
		a.openMagazine("7");
		// For issue 7 the stub's detail takes over from the cache: its title and 3 catalog
		// entries.
		until(() -> "2012年第7期".equals(text(info, R.id.bookinfo_label_1)));
		assertEquals(3, ((ListView) info.findViewById(R.id.bookinfo_listview_1)).getCount());
		info.coverImage.performClick();
		// Without a user id, the cover click asks for login and shows the login dialog.
		toast("请先登录");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		LoginManager.setUserId(a, "1");
		info.coverImage.performClick();
		until(() -> "6元".equals(text(buy, R.id.bookbuy_price_label1)) && buy.isShown());
		a.openMagazine("1");
		until(() -> "新年特刊：一年的好电影。".equals(text(info, R.id.bookinfo_intro_label)));
		ApiClient.server = CLOSED;
		info.coverImage.performClick();
		toast("当前网络不给力，请稍候再试");
		ApiClient.server = server;
		info.coverImage.performClick();
		until(() -> info.priceLabel.isShown() && !info.coverImage.isShown());
		// Issue 1 is free: its price label replaces the cover.
		assertEquals("免费", info.priceLabel.getText().toString());
		info.priceLabel.performClick();
		until(() -> "0元".equals(text(buy, R.id.bookbuy_price_label1)) && buy.isShown());
	}

	@Test
	public void purchase() throws Exception {
		LoginManager.setUserId(a, "99");
		a.onPriceClicked("3");
		until(() -> "6元".equals(text(buy, R.id.bookbuy_price_label1)));
		assertEquals("2012 年", text(buy, R.id.bookbuy_wheel_year));
		buy.findViewById(R.id.bookbuy_buy_button).performClick();
		until(() -> buy.webContainer.isShown());
		String pay = shadowOf(buy.webView).getLastLoadedUrl();
		pay(pay);
		// The first pass fails while the stub has not marked the order as paid.
		toast("购买失败");
		// The order number is the rest of the URL after the 6 characters of "order="; e.g.
		// "...order=12" gives 12.
		TestApp.server().markPaid(Integer.parseInt(pay.substring(pay.indexOf("order=") + 6)));
		pay(pay);
		toast("购买成功");
		BookshelfView shelf = a.findViewById(R.id.main_bookshelf);
		until(() -> shelf.gridView.getCount() == 1);
		a.onPriceClicked("3");
		until(() -> "6元".equals(text(buy, R.id.bookbuy_price_label1)));
		buy.findViewById(R.id.bookbuy_buy_button).performClick();
		// The second buy is refused with the already-subscribed toast, and the shelf is shown.
		toast("你已订阅本杂志，请到订阅列表下载");
		assertTrue(shelf.isShown());
		a.onPriceClicked("3");
		until(() -> "6元".equals(text(buy, R.id.bookbuy_price_label1)));
		buy.findViewById(R.id.bookbuy_one_subscribe_button).performClick();
		until(() -> buy.webContainer.isShown());
		// The first back closes only the web container; the second leaves the buy view for the
		// detail view.
		back();
		assertTrue(buy.isShown() && !buy.webContainer.isShown());
		back();
		assertTrue(info.isShown());
		a.onPriceClicked("3");
		until(() -> "6元".equals(text(buy, R.id.bookbuy_price_label1)));
		WheelView month = buy.findViewById(R.id.bookbuy_wheel_month);
		// Seven touches, each pressing at y 99 and lifting at 0, scroll the month wheel before the
		// half subscribe button is pressed.
		for (int i = 1; i < 8; i++) {
			month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 99, 0));
			month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		buy.findViewById(R.id.bookbuy_half_subscribe_button).performClick();
		toast("购买成功");
		// This subscription completes with no payment page step and adds a second shelf item.
		until(() -> shelf.gridView.getCount() == 2);
	}

	private void pay(String url) throws Exception {
		// Fetches the payment page directly, because the Robolectric web view does not load pages.
		String page = new String(ApiClient.download(url), "UTF-8");
		String link = page.substring(page.indexOf("http://iphone"), page.indexOf("'>完成"));
		// Hands the link to the web view client as if the page had navigated to it.
		shadowOf(buy.webView).getWebViewClient().shouldOverrideUrlLoading(buy.webView, link);
	}

	@Test
	public void login() throws Exception {
		a.onLoginRequired();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The LoginView is the first child of the dialog's content frame.
		LoginView login = (LoginView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		login.usernameInput.setText("reader");
		login.passwordInput.setText("1");
		login.loginButton.performClick();
		// Waiting for the button to be enabled again marks the end of each attempt.
		until(() -> login.loginButton.isEnabled());
		assertEquals("用户名或密码错误", login.statusLabel.getText().toString());
		ApiClient.server = CLOSED;
		login.loginButton.performClick();
		until(() -> login.loginButton.isEnabled());
		ApiClient.server = server;
		// A failed connection gives a different status from a rejected password.
		assertEquals("登录请求失败", login.statusLabel.getText().toString());
		login.passwordInput.setText("123456");
		login.loginButton.performClick();
		toast("登录成功");
		assertFalse(dialog.isShowing());
		// A successful login stores the stub's user id 1.
		assertEquals("1", LoginManager.getUserId(a));
	}
}
