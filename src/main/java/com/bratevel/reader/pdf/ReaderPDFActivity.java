/*
 * Shows a PDF page by page. onCreate reads the file path, id and sort name from the intent,
 * restores the last page and starts the open off the main thread. openDocument calls syncDocument
 * when the mId_decode entry for the id is true or the first open returns 0, then reports msgOpenOk
 * or msgOpenFailed to uiHandler. Page changes and zoom regions from the view group call
 * renderPage, which queues a render task; its results come back through sendRenderResult.
 * onDestroy clears uiHandler, closes the document, calls syncDocument again and saves the current
 * page.
 */
package com.bratevel.reader.pdf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dooland.AndroidCode;
import com.android.pdf.AndroidPDFInter;
import com.bratevel.reader.R;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.FileUtils;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.ui.MainActivity;
import com.bratevel.reader.weibo.WeiboSendActivity;

import java.io.File;
import java.io.IOException;

// 显示pdf的Activity类
public class ReaderPDFActivity extends Activity implements SeekBar.OnSeekBarChangeListener,
		PageRegionListener, PageChangeListener {
	// 全局变量
	static final int msgRenderPage = 0;
	static final int msgRefreshView = 1;
	static final int msgPageSwitch = 2;
	/**
	 * msgZoom is also passed as the render mode for region renders in onRegionReady, while page
	 * changes pass the orientation constant and jumps pass 0.
	 */
	static final int msgZoom = 3;
	static final int msgScreenChanged = 4;
	static final int msgRenderError = 5;
	static final int msgOpenFailed = 16;
	static final int msgOpenOk = 17;

	MyViewGroup pageView;
	AndroidPDFInter pdfInter;
	int pageCount;
	int screenWidth;
	int screenHeight;
	int orientation;
	/**
	 * Read from mId_info under docId in onCreate and updated when a seek jumps to a new page.
	 */
	int lastPage = 0;
	/**
	 * True while the control layout is hidden: onSingleTap shows the controls when this is true
	 * and then flips it.
	 */
	private boolean controlsVisible = true;

	String filePath = null;
	String sortName = null;
	String docId = null;

	SeekBar seekBar;
	TextView pageInfoText;
	private TextView pageCountText;

	private PopupWindow popupWindow;
	private RelativeLayout controlLayout;
	private LinearLayout seekLayout;
	private TextView seekHintText;

	Handler uiHandler;

	Rect pageBounds = new Rect();

	/**
	 * Gives a rect at the origin sized to the bitmap, or null for a null bitmap.
	 */
	public static Rect bitmapBounds(Bitmap bitmap) {
		return (bitmap != null ? new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight()) : null);
	}

	/**
	 * Returns null so a caller can write bmp = recycleBitmap(bmp) and drop its reference in one
	 * step.
	 */
	public static Bitmap recycleBitmap(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.recycle();
		return null;
	}

	public ReaderPDFActivity() {
		// The handler is made in the constructor, so it already exists when the open task starts
		// from onCreate.
		uiHandler = new ActivityMessageHandler(this);
	}

	// 将渲染结果发送给界面线程
	static void sendRenderResult(ReaderPDFActivity activity, int arg1, int what,
			Bitmap bitmap, Rect rect) {
		if (activity.uiHandler != null) {
			Message message = new Message();
			message.obj = new RenderResult(activity, bitmap, rect);
			message.arg1 = arg1;
			message.what = what;
			activity.uiHandler.sendMessage(message);
		}
	}

	static int getCurrentPage(ReaderPDFActivity activity) {
		return activity.pageView.getCurrentPage();
	}

	// 打开PDF文档，必要时先解码
	static void openDocument(ReaderPDFActivity activity) {
		activity.pdfInter = AndroidPDFInter.getInstance();
		// The preference defaults to true, so a document with no stored entry goes through
		// syncDocument before its first open.
		if (activity.getSharedPreferences("mId_decode", MODE_PRIVATE).getBoolean(activity.docId, true)) {
			activity.syncDocument(activity.filePath);
		}
		long document = activity.pdfInter.OpenDocument(activity.filePath);
		// A handle of 0 means the open failed; syncDocument runs once more and the open is retried
		// a single time.
		if (document == 0L) {
			activity.syncDocument(activity.filePath);
			document = activity.pdfInter.OpenDocument(activity.filePath);
		}
		if (document == 0L) {
			// A closed reader gets neither message.
			if (activity.uiHandler != null)
				activity.uiHandler.sendEmptyMessage(msgOpenFailed);
		} else {
			LoginManager.setNeedsDecode(activity, activity.docId, false);
			activity.pdfInter.setDocument(document);
			// pageCount is set on the worker thread before msgOpenOk is queued, so the handler
			// sees the count.
			activity.pageCount = activity.pdfInter.GetPageCount(document);
			if (activity.uiHandler != null)
				activity.uiHandler.sendEmptyMessage(msgOpenOk);
		}
	}

	/**
	 * 按设备标识处理文档文件
	 * 
	 * @param path 文档路径
	 */
	private void syncDocument(final String path) {
		AndroidCode androidCode = AndroidCode.getInstance();

		String udid = AppInfo.getUdid(this);
		// With no udid, the file is left untouched.
		if (udid != null) {
			androidCode.op(path, androidCode.os(udid));
		}
	}

	private boolean gotoPage(int page) {
		// Clamps into 0 to pageCount-1: with 10 pages, -1 becomes 0 and 12 becomes 9; with no
		// pages the result is 0.
		page = Math.max(0, Math.min(pageCount - 1, page));
		return pageView.scrollToPage(page);
	}

	// 渲染PDF页面
	public final void renderPage(Rect rect, int width, int height, int mode,
			int crtPage, int gotoPage) {
		System.gc();
		TaskExecutor.execute(new PageRenderTask(this, rect, width, height, mode,
				crtPage, gotoPage));
		// The 35 by 35 popup appears at the top right, offset 100 by 100, whenever a render is
		// queued and it isn't already showing.
		if (popupWindow != null && !popupWindow.isShowing())
			popupWindow.showAtLocation(controlLayout, Gravity.RIGHT|Gravity.TOP, 100, 100);
	}
	
	final void dismissPopup() {
		if (this.popupWindow != null && this.popupWindow.isShowing())
			this.popupWindow.dismiss();
	}

	@Override
	public final void onRefresh() {
		// Setting the flag to false first makes onSingleTap hide the controls and then reset the
		// flag to true.
		controlsVisible = false;
		onSingleTap();
	}

	@Override
	public final boolean isReady() {
		// True exactly while the controls are showing.
		return !controlsVisible;
	}

	@Override
	public final void onPageChanged(int from, int to) {
		renderPage(null, screenWidth, screenHeight, orientation, from, to);
	}

	@Override
	public final void onRegionReady(Rect region, int width, int height, int page) {
		renderPage(region, width, height, msgZoom, page, page);
	}

	@Override
	public final void onSingleTap() {
		if (controlsVisible) {
			controlLayout.setVisibility(View.VISIBLE);
			int curPage = pageView.getCurrentPage();
			// The page is shown counted from 1: index 4 of 20 reads "5 / 20".
			pageCountText.setText((curPage + 1) + " / " + pageCount);
			// The bar's progress is the page index, as onStopTrackingTouch reads it.
			seekBar.setProgress(curPage);
		} else {
			controlLayout.setVisibility(View.INVISIBLE);
		}
		controlsVisible = !controlsVisible;
	}

	public final void measureScreen() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// A square screen counts as portrait.
		orientation = (screenWidth > screenHeight) ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// The view is reset at once, but rendering for the new size waits for msgScreenChanged.
		pageView.reset();
		// Any pending screen change is replaced, so only one fires, 500 ms after the last rotation.
		uiHandler.removeMessages(msgScreenChanged);
		uiHandler.sendEmptyMessageDelayed(msgScreenChanged, 500L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pdf_reader);
		measureScreen();
		controlLayout = (RelativeLayout) findViewById(R.id.pdf_controls_layout);
		pageView = (MyViewGroup) findViewById(R.id.pdfview);
		pageView.setPageChangeListener(this);
		pageView.setPageRegionListener(this);
		seekLayout = (LinearLayout) findViewById(R.id.pdf_seek_layout);
		pageInfoText = (TextView) findViewById(R.id.pdf_seek_page_info);
		seekHintText = (TextView) findViewById(R.id.pdf_seek_hint);
		seekBar = (SeekBar) findViewById(R.id.pdf_seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		pageCountText = (TextView) findViewById(R.id.pdf_page_count);
		View view = LayoutInflater.from(this).inflate(R.layout.pdf_popup, null);
		popupWindow = new PopupWindow(view,35,35);
		
		Intent intent = getIntent();
		// getExtras must be non-null here; the filename, id and sort_name extras are read from it.
		filePath = intent.getExtras().getString("filename");
		docId = intent.getExtras().getString("id");
		sortName = intent.getExtras().getString("sort_name");

		SharedPreferences pref = getSharedPreferences("mId_info",MODE_PRIVATE);
		// A document not yet closed in this reader starts at page 0; onDestroy writes the page
		// under the same docId key.
		lastPage = pref.getInt(docId, 0);
		
		// 打开PDF文档
		TaskExecutor.execute(new ReaderRunnable(this));
	}

	// 退出
	@Override
	protected void onDestroy() {
		dismissPopup();
		popupWindow = null;
		// uiHandler drops its queued results and is cleared first so sendRenderResult drops results
		// from render tasks that finish after this point.
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler = null;

		pageInfoText = null;
		seekHintText = null;
		seekBar = null;
		controlLayout = null;
		seekLayout = null;
		popupWindow = null;

		// The page view is released before the document is closed.
		pageView.release();
		// pdfInter is null while the open task has not started.
		if (pdfInter != null)
			pdfInter.close();
		// syncDocument runs again on close, and setNeedsDecode is called with true below, the
		// reverse of the false set after a successful open.
		syncDocument(filePath);
		int currentPage = pageView.getCurrentPage();
		SharedPreferences sp = getSharedPreferences("mId_info",MODE_PRIVATE);
		Editor editor = sp.edit();
		// commit writes synchronously, so the page is stored before the activity finishes tearing
		// down.
		editor.putInt(docId, currentPage).commit();
		LoginManager.setNeedsDecode(this, docId, true);
		pageView = null;
		super.onDestroy();
	}

	private void backToMain(){
		// Back opens MainActivity and finishes this one rather than returning to whatever screen
		// came before.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	//按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToMain();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// The hint shows the page, counted from 1, that the jump on release goes to: it uses
		// min(progress, pageCount-1) as a 0-based index.
		int page = Math.min(progress, this.pageCount - 1) + 1;

		if (fromUser) {
			// Only user drags update the hint, so the setProgress call in onSingleTap leaves it
			// unchanged.
			this.seekHintText.setText("跳转到" + page + "页");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seekLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekLayout.setVisibility(View.INVISIBLE);
		// Clamped to the last page: progress 25 with 20 pages jumps to index 19.
		int page = Math.min(seekBar.getProgress(), pageCount - 1);
		// Toggles the controls off the screen as the seek ends.
		onSingleTap();
		// Releasing on the current page skips the reset and render.
		if (pageView.getCurrentPage() != page) {
			pageView.reset();
			lastPage = page;
			jumpToPage(page);
		}
	}

	protected final void jumpToPage(int page) {
		// The page and screen size are set on the view before the render request, which uses mode
		// 0.
		pageView.setPage(page, this.pageCount);
		pageView.setScreenSize(screenWidth, screenHeight);
		renderPage(null, screenWidth, screenHeight, 0, page, page);
	}
	
	//点击事件
	public void toPrevPage(View view) {
		// Any zoom is reset before changing page.
		if (pageView.isZoomed())
			pageView.resetZoom();
		// When gotoPage returns false, onFirstPage is called; -1 clamps to 0 before the scroll.
		if (!gotoPage(pageView.getCurrentPage() - 1)) {
			pageView.onFirstPage();
		}
	}
	
	public void toNextPage(View view) {
		if (pageView.isZoomed())
			pageView.resetZoom();
		// Mirrors toPrevPage: a false result from gotoPage calls onLastPage.
		if (!gotoPage(pageView.getCurrentPage() + 1))
			pageView.onLastPage();
	}
	
	public void toBack(View view) {
		backToMain();
	}
	
	public void toWeibo(View view) {
		try{
			String orderSavePath = AppInfo.getImageDir();
			File orderSaveFile = new File(orderSavePath);
			if (!orderSaveFile.exists()) {
				orderSaveFile.mkdirs();
			}
			// A fixed file name means each share overwrites the previous snapshot.
			String imagePath =  orderSavePath + "/" + "uploadImage.jpg";
			// saveImage may throw IOException, which is printed, and the share screen is then not
			// opened.
			FileUtils.saveImage(pageView.getSnapshot(), imagePath);
		    // The share screen receives the sort name as title and the document id as magId.
		    Intent intent = new Intent(this, WeiboSendActivity.class);
			intent.putExtra("articleId" , "");
			intent.putExtra("title", sortName);
			intent.putExtra("magId", docId);
			if(imagePath != null)
				intent.putExtra("imagePath", imagePath);
			startActivity(intent);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	
	public final void toast(String msg){
		// A short toast on this activity.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
