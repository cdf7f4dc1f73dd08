/*
 * Holds the five page views, shows one at a time by toggling visibility, and routes the views'
 * listener callbacks: store and detail requests switch pages and load data, while purchase and
 * shelf requests go through showBuy and showShelf. One LocalBookStore is shared by the store, the
 * shelf and the download callbacks. Start-up status comes either at once from stored data or later
 * through InitReceiver. Category loads run on TaskExecutor and come back through uiHandler as
 * MSG_CATEGORY. The ad strip is a PopupWindow at the bottom whose height is kept as padding on the
 * page container.
 */
package com.bratevel.reader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bratevel.reader.R;
import com.bratevel.reader.e.BookinfoListener;
import com.bratevel.reader.e.BookstoreListener;
import com.bratevel.reader.e.ShelfData;
import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.g.ShelfListener;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.DialogUtils;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.view.AboutView;
import com.bratevel.reader.view.AdView;
import com.bratevel.reader.view.BookbuyFinishListener;
import com.bratevel.reader.view.BookbuyView;
import com.bratevel.reader.view.BookinfoView;
import com.bratevel.reader.view.BookshelfView;
import com.bratevel.reader.view.BookstoreView;
import com.bratevel.reader.view.LoginListener;
import com.bratevel.reader.view.LoginView;

/**
 * The launcher screen: the store, the shelf, the about screen, an issue's detail and its purchase
 * panel, one shown at a time, plus the login dialog and the ad strip. It receives the start-up
 * sync's "mobile_bratevel_init_single" broadcasts. Calls from worker threads go through uiHandler.
 */
public class MainActivity extends Activity implements BookstoreListener, BookinfoListener, ShelfData,
		BookbuyFinishListener, LoginListener, View.OnClickListener, Handler.Callback, View.OnLayoutChangeListener,
		PopupWindow.OnDismissListener {

	/**
	 * Codes for handleMessage: toast text, progress dialog with optional text, hide the dialog,
	 * open a category.
	 */
	private static final int MSG_TOAST = 0, MSG_LOADING = 1, MSG_HIDE = 2, MSG_CATEGORY = 3;

	private BookstoreView bookstoreView;
	private BookshelfView bookshelfView;
	private AboutView aboutView;
	private BookinfoView bookinfoView;
	private BookbuyView bookbuyView;
	private View[] pages;
	private LocalBookStore store;
	private Dialog progressDialog;
	private Dialog loginDialog;
	private InitReceiver receiver;
	/**
	 * The store view's layout mode as last reported by toggleViewMode; 1 is the value
	 * onCategorySelected toggles away from.
	 */
	private int storeMode = 1;
	/**
	 * Bound to the main looper, so messages sent from any thread run handleMessage on the UI
	 * thread.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper(), this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bookstoreView = (BookstoreView) findViewById(R.id.main_bookstore);
		bookshelfView = (BookshelfView) findViewById(R.id.main_bookshelf);
		aboutView = (AboutView) findViewById(R.id.main_about);
		bookinfoView = (BookinfoView) findViewById(R.id.main_bookinfo);
		bookbuyView = (BookbuyView) findViewById(R.id.main_bookbuy);
		pages = new View[] { bookstoreView, bookshelfView, aboutView, bookinfoView, bookbuyView };
		store = new LocalBookStore(this);
		bookstoreView.setStoreListener(this);
		bookinfoView.setDetailListener(this);
		bookbuyView.setLoginListener(this);
		bookbuyView.setBuyListener(this);
		findViewById(R.id.main_store_button).setOnClickListener(this);
		findViewById(R.id.main_shelf_button).setOnClickListener(this);
		findViewById(R.id.main_about_button).setOnClickListener(this);
		findViewById(R.id.main_mode_button).setOnClickListener(this);
		// Issues stored by an earlier sync show at once; the first sync's broadcast shows them otherwise.
		if (store.getMaxId() != null) {
			onInitStatus(0);
		}
		receiver = new InitReceiver(this);
		// With RECEIVER_NOT_EXPORTED, other apps' broadcasts are not delivered to this receiver.
		registerReceiver(receiver, new IntentFilter("mobile_bratevel_init_single"), RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the shelf's loading stops before the activity
		// goes.
		unregisterReceiver(receiver);
		bookshelfView.stopLoading();
		super.onDestroy();
	}

	/** The start-up sync's status: 0 and -2 the store is ready, -1 no network, 1 categories, 2 ads. */
	final void onInitStatus(int status) {
		// InitReceiver passes -1 when the intent carries no status, so a missing extra lands in
		// the no-network case; unlisted codes do nothing.
		switch (status) {
		case 0:
		case -2:
			bookstoreView.showRefresh(false);
			bookstoreView.refresh();
			break;
		case -1:
			showMessage("网络不可用，请检查网络设置");
			bookstoreView.showRefresh(true);
			break;
		case 1:
			// With nothing stored, the "tap to refresh" prompt of status -1 stays.
			if (store.getMaxId() != null) {
				bookstoreView.refresh();
			}
			break;
		case 2:
			AdView adView = new AdView(this);
			// The popup spans the full width and is only as tall as the strip's content.
			PopupWindow popup = new PopupWindow(adView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			adView.setPopupWindow(popup);
			// While the strip shows, the pages end above it.
			adView.addOnLayoutChangeListener(this);
			popup.setOnDismissListener(this);
			// bookstoreView serves only to supply a window; Gravity.BOTTOM with zero offsets puts
			// the strip at the bottom edge.
			popup.showAtLocation(bookstoreView, Gravity.BOTTOM, 0, 0);
			adView.loadAds();
			break;
		}
	}

	private void show(View page) {
		// Leaving the shelf stops its loading; showShelf restarts it when the shelf is shown
		// again.
		if (page != bookshelfView) {
			bookshelfView.stopLoading();
		}
		for (View view : pages) {
			view.setVisibility(view == page ? View.VISIBLE : View.GONE);
		}
	}

	private void showShelf() {
		show(bookshelfView);
		bookshelfView.setData(this);
		bookshelfView.startLoading();
		// With no stored user id the login dialog opens over the shelf, and onSuccess sets the
		// shelf's data again.
		if (LoginManager.getUserId(this) == null) {
			onLoginRequired();
		}
	}

	private void showBuy(String magazineId) {
		show(bookbuyView);
		bookbuyView.loadMagazine(magazineId);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_store_button:
			show(bookstoreView);
			break;
		case R.id.main_shelf_button:
			showShelf();
			break;
		case R.id.main_about_button:
			show(aboutView);
			break;
		case R.id.main_mode_button:
			show(bookstoreView);
			// Shows the store before toggling, and keeps the mode the view reports so
			// onCategorySelected can test it.
			storeMode = bookstoreView.toggleViewMode();
			break;
		}
	}

	/** The ad strip is laid out. */
	@Override
	public void onLayoutChange(View strip, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// The strip's height becomes the bottom padding: a strip laid out from top 0 to bottom 120
		// leaves the pages ending 120 px above the bottom.
		findViewById(R.id.main_pages).setPadding(0, 0, 0, bottom - top);
	}

	/** The ad strip is closed. */
	@Override
	public void onDismiss() {
		findViewById(R.id.main_pages).setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the purchase panel goes to closeWebView first; only when that returns false does
		// the detail page show again. The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && bookbuyView.getVisibility() == View.VISIBLE) {
			if (!bookbuyView.closeWebView()) {
				show(bookinfoView);
			}
			return true;
		}
		// Back from the detail returns to the store; on the other pages the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && bookinfoView.getVisibility() == View.VISIBLE) {
			show(bookstoreView);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST:
			Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case MSG_LOADING:
			// A plain showProgress leaves a showing dialog as it is; a call with text dismisses it
			// and opens a new one, so showLoading("a") then showLoading("b") ends with one dialog
			// showing "b".
			if (progressDialog != null && progressDialog.isShowing()) {
				if (msg.obj == null) {
					break;
				}
				progressDialog.dismiss();
			}
			progressDialog = DialogUtils.createDialog(this, msg.obj == null ? "请稍候..." : (String) msg.obj, true);
			progressDialog.show();
			break;
		case MSG_HIDE:
			// Hiding when nothing shows has no effect, so an extra hideProgress call changes
			// nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			break;
		case MSG_CATEGORY:
			// Opens the category on the UI thread with mode 2 once CategoryLoadTask has stored its
			// issues.
			onCategorySelected((String) msg.obj, 2);
			break;
		}
		return true;
	}

	@Override
	public void showMessage(String message) {
		// Only queues the text for handleMessage, so it may be called off the UI thread.
		uiHandler.obtainMessage(MSG_TOAST, message).sendToTarget();
	}

	@Override
	public void showProgress() {
		// Carries no text, so a dialog that is already showing stays.
		uiHandler.obtainMessage(MSG_LOADING).sendToTarget();
	}

	@Override
	public void showLoading(String message) {
		uiHandler.obtainMessage(MSG_LOADING, message).sendToTarget();
	}

	@Override
	public void hideProgress() {
		uiHandler.obtainMessage(MSG_HIDE).sendToTarget();
	}

	@Override
	public void onLoginRequired() {
		// Built on first use and reused on later calls.
		if (loginDialog == null) {
			LoginView loginView = new LoginView(this);
			loginView.setLoginListener(this);
			loginDialog = new Dialog(this);
			loginDialog.setTitle("登录");
			loginDialog.setContentView(loginView);
		}
		loginDialog.show();
	}

	@Override
	public void onSuccess() {
		// loginDialog exists here because the LoginView that calls back is only created in
		// onLoginRequired.
		loginDialog.dismiss();
		showMessage("登录成功");
		if (bookshelfView.getVisibility() == View.VISIBLE) {
			// A shelf in view is given its data again now that a user id is stored.
			bookshelfView.setData(this);
		}
	}

	@Override
	public void onFailure() {
	}

	@Override
	public LocalBookStore getStoreAdapter() {
		// The same store object also answers getDownloadTask and getShelfListener, so all three
		// callers see the same data.
		return store;
	}

	@Override
	public void openCategory(String categoryId, int mode) {
		onCategorySelected(categoryId, mode);
	}

	/** Lists the category's issues. */
	@Override
	public void onCategorySelected(String categoryId, int mode) {
		// The store is narrowed to the category before refresh reads from it; the view then leaves
		// mode 1 if it is in it.
		store.setCategory(categoryId);
		bookstoreView.refresh();
		if (storeMode == 1) {
			storeMode = bookstoreView.toggleViewMode();
		}
	}

	@Override
	public void onCategoryRequested(String categoryId) {
		// The dialog opened here is closed by CategoryLoadTask through hideProgress, on success
		// and on failure.
		showLoading("正在获取分类数据...");
		TaskExecutor.execute(new CategoryLoadTask(this, categoryId));
	}

	/** The category's issues are stored: it opens. */
	final void onCategoryLoaded(String categoryId) {
		// Called from CategoryLoadTask, so the switch is posted to the UI thread instead of
		// touching views here.
		uiHandler.obtainMessage(MSG_CATEGORY, categoryId).sendToTarget();
	}

	@Override
	public void openMagazine(String magazineId) {
		show(bookinfoView);
		// Clears the previous issue's detail so it is not left in view while the new one loads.
		bookinfoView.clearDetail();
		bookinfoView.loadDetail(magazineId);
	}

	@Override
	public void handleSubscribeFailure(String magazineId) {
		// A failed subscription, a price tap and a subscribe tap all lead to the same purchase
		// panel.
		showBuy(magazineId);
	}

	@Override
	public void onPriceClicked(String magazineId) {
		showBuy(magazineId);
	}

	@Override
	public void onSubscribeClicked(String magazineId) {
		showBuy(magazineId);
	}

	@Override
	public void onFinished() {
		// A finished purchase opens the shelf, which starts loading and asks for a login when no
		// user id is stored.
		showShelf();
	}

	@Override
	public LocalBookStore getDownloadTask() {
		return store;
	}

	@Override
	public ShelfListener getShelfListener() {
		return store;
	}
}
