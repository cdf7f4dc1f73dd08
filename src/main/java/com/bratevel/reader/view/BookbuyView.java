/*
 * Lets a logged-in user buy a single magazine issue or order a subscription, showing prices and an
 * order page inside an embedded WebView. loadMagazine clears the screen, asks the LoginCallback to
 * show progress and queues a MagazineInfoTask that reports to a BookbuyHandler. showMagazine fills
 * the price labels and limits the year wheel to the magazine's start year. A button tap checks for
 * a logged-in user, builds a query-string fragment of order parameters and queues either a
 * BookbuyOrderTask or a BookbuyStatusTask. setLoginListener must be called before loadMagazine or
 * any button tap, because both use loginListener without a null check.
 */
package com.bratevel.reader.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.a.NumericWheelAdapter;
import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.e.LoginCallback;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.h.MagazineInfoTask;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;

public class BookbuyView extends LinearLayout implements View.OnClickListener {

	private View rootView;
	private TextView buyButton;
	private TextView monthButton;
	private TextView halfYearButton;
	private TextView priceLabel;
	private TextView countLabel;
	private TextView countLabel2;
	WebView webView;
	LinearLayout webContainer;
	ProgressBar progressBar;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private String magazineId;
	BookbuyFinishListener buyListener;
	LoginCallback loginListener;
	String returnUrl = null;
	String backUrl = null;
	Handler handler = new BookbuyHandler(this);
	
	public BookbuyView(Context context) {
		super(context);
		initView(context);
	}

	public BookbuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_bookbuy, null);
		buyButton = (TextView) rootView.findViewById(R.id.bookbuy_buy_button);
		monthButton = (TextView) rootView.findViewById(R.id.bookbuy_one_subscribe_button);
		halfYearButton = (TextView) rootView.findViewById(R.id.bookbuy_half_subscribe_button);
		priceLabel = (TextView) rootView.findViewById(R.id.bookbuy_price_label1);
		countLabel = (TextView) rootView.findViewById(R.id.bookbuy_one_subscribe_label);
		countLabel2 = (TextView) rootView.findViewById(R.id.bookbuy_half_subscribe_label);
		webView = (WebView)rootView.findViewById(R.id.bookbuy_webview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.bookbuy_progress);
		webContainer = (LinearLayout) rootView.findViewById(R.id.bookbuy_web_container);
		yearWheel = (WheelView) rootView.findViewById(R.id.bookbuy_wheel_year);
		monthWheel = (WheelView) rootView.findViewById(R.id.bookbuy_wheel_month);
		// Until showMagazine runs, the year wheel offers only 2012 and the month wheel offers 1 to
		// 12.
		yearWheel.setAdapter(new NumericWheelAdapter(2012, 2012));
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		yearWheel.setLabel("年");
		monthWheel.setLabel("月");		
		// JavaScript is enabled and may open windows, so pages shown in the order container can
		// run scripts; the built-in zoom controls stay off.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		
		// Both clients receive this view, so page events can reach the package-visible progressBar
		// and webContainer.
		webView.setWebViewClient(new BookbuyWebViewClient(this));
		webView.setWebChromeClient(new BookbuyChromeClient(this));		
		buyButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);
		halfYearButton.setOnClickListener(this);
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	private void loadOrderUrl(String startYear, String startMonth, String months) {
		// Example: with the wheels on 2013 and 3 and months "6", the fragment begins
		// "&sort_id=2420&start_year=2013&start_month=3&months=6" and then carries the user id,
		// udid, version and hashcode. No value is URL-encoded. onClick has already checked that
		// the user id is not null.
		String url = "&sort_id=2420&start_year=" + startYear + "&start_month=" + startMonth + "&months=" + months + "&user_id=" + LoginManager.getUserId(getContext())
				+ "&udid=" + AppInfo.getUdid(getContext()) + "&version=" + AppInfo.getVersion(getContext()) + "&hashcode=" + AppInfo.getHashcode(getContext());
		TaskExecutor.execute(new BookbuyStatusTask(this, url));
	}
	
	public final void hideWebView() {
		webContainer.setVisibility(View.INVISIBLE);
		// Loading an empty string drops the current page content while the container is hidden.
		webView.loadUrl("");
	}
	
	/**
	 * Resets every label, the year wheel and the web container, then fills them from the magazine.
	 * The start year serves as both ends of the wheel range, so "2013" gives a wheel that offers
	 * only 2013. Example price text: an issue price of 5 shows as "5元".
	 */
	public final void showMagazine(BookInfo magazine) {
		priceLabel.setText("");
		countLabel.setText("");
		countLabel2.setText("");
		yearWheel.setAdapter(null);
		webContainer.setVisibility(View.INVISIBLE);
		webView.loadUrl("");
		magazineId = magazine.getId();
		priceLabel.setText(magazine.getIssuePrice() + "元");
		countLabel.setText("共" + magazine.getMonthCount() + "期，共" + magazine.getMonthTotal() + "元");
		countLabel2.setText("共" + magazine.getHalfYearCount() + "期，共" + magazine.getHalfYearTotal() + "元");
		// The start year must be a numeric string, otherwise parseInt throws
		// NumberFormatException.
		yearWheel.setAdapter(new NumericWheelAdapter(Integer.parseInt(magazine.getStartYear()), Integer.parseInt(magazine.getStartYear())));
		webContainer.setVisibility(View.INVISIBLE);
		webView.loadUrl("");
	}
	
	public final void setLoginListener(LoginCallback loginListener) {
		this.loginListener = loginListener;
	}
	
	public final void setBuyListener(BookbuyFinishListener buyListener) {
		this.buyListener = buyListener;
	}
	
	public final void loadMagazine(String magazineId) {
		// The id is stored before the request is queued, so button taps use it even before the
		// price data arrives.
		this.magazineId = magazineId;
		priceLabel.setText("");
		countLabel.setText("");
		countLabel2.setText("");
		webContainer.setVisibility(View.INVISIBLE);
		webView.loadUrl("");
		// Progress is shown through loginListener, so it must already be set; the task reports to
		// handler with the "buy" string.
		loginListener.showLoading("正在获取杂志价格...");
		TaskExecutor.execute(new MagazineInfoTask(magazineId, handler, "buy"));
	}

	public final boolean closeWebView() {
		// GONE here, unlike the INVISIBLE used elsewhere, also frees the container's layout space.
		// The method returns true only when a visible page was actually closed, so a caller can
		// tell whether the call did anything.
		boolean valid = false;
		if (webContainer.getVisibility() == View.VISIBLE) {
			webContainer.setVisibility(View.GONE);
			webView.loadUrl("");
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View view) {
		// A null user id means nobody is logged in; the tap then only asks for a login and queues
		// no order.
		if (LoginManager.getUserId(getContext()) == null) {
			loginListener.showMessage("请先登录才能进行购买！");
			loginListener.onLoginRequired();
		} else {
			String orderUrl;
			switch (view.getId()) {
			case R.id.bookbuy_buy_button:
				// The single-issue purchase sends the magazine id rather than wheel values;
				// magazineId comes from the last loadMagazine or showMagazine call.
				orderUrl = "&sort_id=2420&mag_id=" + magazineId + "&user_id=" + LoginManager.getUserId(getContext())
						+ "&udid=" + AppInfo.getUdid(getContext()) + "&version=" + AppInfo.getVersion(getContext()) + "&hashcode=" + AppInfo.getHashcode(getContext());
				TaskExecutor.execute(new BookbuyOrderTask(this, orderUrl));
				break;
			case R.id.bookbuy_one_subscribe_button:
				// Both subscription buttons send the current wheel selections with a fixed months
				// count: 6 for this button and 12 for the next.
				loadOrderUrl(yearWheel.getCurrentValue(), monthWheel.getCurrentValue(), "6");
				break;
			case R.id.bookbuy_half_subscribe_button:
				loadOrderUrl(yearWheel.getCurrentValue(), monthWheel.getCurrentValue(), "12");
				break;
			}
			// The loading message is shown after the task has been queued, for every tap made by a
			// logged-in user.
			loginListener.showLoading("正在生成订单中...");
		}
	}
}
