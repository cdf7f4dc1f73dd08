/*
 * Robolectric tests of ReaderPDFActivity on a three-page PDF that is copied into the app's root
 * dir before each test. Together they cover a locked file, paging by buttons, swipe and seek bar,
 * zoom and fling, rotation, the back key, closing early or with work queued, a corrupt file, and
 * sharing a page. The helpers open the reader with id "1". That id is the key under which the
 * reader's page and decode flags are read and checked in the shared preferences.
 */
package com.bratevel.reader.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.dooland.AndroidCode;
import com.android.pdf.AndroidPDFInter;
import com.bratevel.reader.R;
import com.bratevel.reader.TestApp;
import com.bratevel.reader.i.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 5: the PDF reader opens, pages, closes and shares a page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Path file;
	private ActivityController<ReaderPDFActivity> reader;
	private ReaderPDFActivity r;

	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	@Before
	public void setUp() throws Exception {
		// Lets the start-up sync end first, so its work does not run during the reader's test.
		TestApp.awaitSync();
		file = Paths.get(AppInfo.getRootDir(), "1.pdf");
		Files.createDirectories(file.getParent());
		// Files.copy without options throws if the target already exists.
		Files.copy(Paths.get("stubs/data/pdf/1.pdf"), file);
	}

	/** Lets the reader's render tasks end, so none reaches the next test's looper. */
	@After
	public void renderDone() throws InterruptedException {
		// The false that idleUntil returns after 10 s is ignored, so a stuck render only delays
		// the next test.
		TestApp.idleUntil(() -> !TestApp.running(PageRenderTask.class.getName()));
	}

	private void open() {
		reader = Robolectric.buildActivity(ReaderPDFActivity.class, new Intent().putExtra("filename", file.toString())
				.putExtra("id", "1").putExtra("sort_name", "T")).setup();
		r = reader.get();
	}

	private boolean shown() throws InterruptedException {
		// A page counts as shown once the current page's view has a base bitmap; this polls for up
		// to 10 s.
		return TestApp.idleUntil(() -> r.pageView.getPageView(r.pageView.currentPage).getBaseBitmap() != null);
	}

	private String click(int id) {
		r.findViewById(id).performClick();
		// Returns the latest toast, which may be an older one when this click shows none.
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	private void touch(int action, long time, float x) {
		// Every touch is at y 200, with the given time as event time and a down time of 0.
		r.pageView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 200, 0));
	}

	@Test
	public void readsProtectedFile() throws Exception {
		AndroidCode code = AndroidCode.getInstance();
		// Runs AndroidCode over the file with a value built from the device's udid, and keeps the
		// bytes so the file can be compared after the reader closes.
		code.op(file.toString(), code.os(AppInfo.getUdid(app)));
		byte[] locked = Files.readAllBytes(file);
		// A stored page of 2 for id "1" opens the reader at index 2, the last of three, so next
		// shows the last-page toast.
		app.getSharedPreferences("mId_info", 0).edit().putInt("1", 2).commit();
		open();
		assertTrue(shown());
		assertEquals("T", text(R.id.pdf_seek_page_info));
		assertEquals(2, r.pageView.getCurrentPage());
		assertEquals("已经是最后一页", click(R.id.pdf_next_button));
		// Two prev clicks reach index 0, and the third shows the first-page toast.
		click(R.id.pdf_prev_button);
		click(R.id.pdf_prev_button);
		assertEquals("已经是第一页", click(R.id.pdf_prev_button));
		assertEquals(0, r.pageView.getCurrentPage());
		// A swipe from x 300 to x 20 over 30 ms moves forward one page, to index 1.
		touch(MotionEvent.ACTION_DOWN, 0, 300);
		touch(MotionEvent.ACTION_MOVE, 10, 250);
		touch(MotionEvent.ACTION_MOVE, 20, 20);
		touch(MotionEvent.ACTION_UP, 30, 20);
		assertEquals(1, r.pageView.getCurrentPage());
		assertTrue(shown());
		// Three taps at the same spot, at 100, 200 and 300 ms, leave the page zoomed.
		for (int t = 100; t < 400; t += 100) {
			touch(MotionEvent.ACTION_DOWN, t, 160);
			touch(MotionEvent.ACTION_UP, t + 10, 160);
		}
		assertTrue(r.pageView.isZoomed());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, r.findViewById(R.id.pdf_controls_layout).getVisibility());
		// Index 1 is shown as page 2 of 3.
		assertEquals("2 / 3", text(R.id.pdf_page_count));
		RuntimeEnvironment.setQualifiers("+land");
		reader.configurationChange(new Configuration(app.getResources().getConfiguration()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 2 is Configuration.ORIENTATION_LANDSCAPE.
		assertEquals(2, r.orientation);
		assertTrue(r.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("com.bratevel.reader.ui.MainActivity",
				shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// Holds the class lock across destroy, so any code synchronized on ReaderPDFActivity.class
		// waits until destroy ends.
		synchronized (ReaderPDFActivity.class) {
			reader.destroy();
		}
		// After closing, the file has its locked bytes again, the last page, index 1, is saved and
		// the decode flag is true.
		assertArrayEquals(locked, Files.readAllBytes(file));
		assertEquals(1, app.getSharedPreferences("mId_info", 0).getInt("1", 0));
		assertTrue(app.getSharedPreferences("mId_decode", 0).getBoolean("1", false));
	}

	@Test
	public void flingMovesZoomedPage() throws Exception {
		open();
		assertTrue(shown());
		for (int t = 100; t < 300; t += 100) {
			touch(MotionEvent.ACTION_DOWN, t, 160);
			touch(MotionEvent.ACTION_UP, t + 10, 160);
		}
		assertTrue(r.pageView.isZoomed());
		View page = r.pageView.getPageView(0);
		// A drag on the zoomed page, then 100 ms and a draw, since drawing runs the views' scroll
		// update, must move the page's scroll x.
		touch(MotionEvent.ACTION_DOWN, 500, 300);
		touch(MotionEvent.ACTION_MOVE, 510, 250);
		touch(MotionEvent.ACTION_UP, 520, 200);
		int x = page.getScrollX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		r.pageView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		assertTrue(page.getScrollX() > x);
	}

	@Test
	public void closesBeforeTheDocumentOpens() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Collects exceptions that are uncaught on any thread instead of letting them end the run.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// Code synchronized on AndroidPDFInter.class cannot run between open and destroy, so the
		// reader is destroyed before that code runs.
		synchronized (AndroidPDFInter.class) {
			open();
			reader.destroy();
		}
		assertTrue(TestApp.idleUntil(() -> !TestApp.running(ReaderRunnable.class.getName())));
		assertEquals(List.of(), crashes);
		// With true as the default, this passes only if false was actually stored for id "1".
		assertFalse(app.getSharedPreferences("mId_decode", 0).getBoolean("1", true));
	}

	@Test
	public void closesWithPagesStillQueued() throws Exception {
		open();
		assertTrue(shown());
		r.onSingleTap();
		// Sets progress 2 and ends the drag; the loop then waits until the main looper has work
		// queued, so destroy runs with pages still pending.
		r.seekBar.setProgress(2);
		r.onStopTrackingTouch(r.seekBar);
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(10);
		synchronized (ReaderPDFActivity.class) {
			reader.destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, app.getSharedPreferences("mId_info", 0).getInt("1", 0));
	}

	@Test
	public void unreadableFile() throws Exception {
		// Three bytes are not a readable document, so opening must end in the error toast.
		Files.write(file, new byte[] { 1, 2, 3 });
		open();
		assertTrue(TestApp.idleUntil(() -> "解密文件出错，请删除后重新下载！！！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void seekBarJumps() throws Exception {
		open();
		assertTrue(shown());
		r.onSingleTap();
		// Ending a drag with no change keeps index 0; progress 1 is shown as page 2, and progress
		// 3 lands on index 2.
		r.onStopTrackingTouch(r.seekBar);
		assertEquals(0, r.pageView.getCurrentPage());
		r.onProgressChanged(r.seekBar, 1, true);
		assertEquals("跳转到2页", text(R.id.pdf_seek_hint));
		r.seekBar.setProgress(3);
		r.onStopTrackingTouch(r.seekBar);
		assertEquals(2, r.pageView.getCurrentPage());
	}

	@Test
	public void controlsTakeTheirOwnTaps() throws Exception {
		open();
		assertTrue(shown());
		r.onSingleTap();
		// Taps go through the window, so the control drawn on top gets them rather than the page
		// view under it.
		TestApp.tap(r.findViewById(R.id.pdf_next_button));
		assertEquals(1, r.pageView.getCurrentPage());
		TestApp.tap(r.findViewById(R.id.pdf_prev_button));
		assertEquals(0, r.pageView.getCurrentPage());
		TestApp.tap(r.findViewById(R.id.pdf_back_button));
		assertEquals("com.bratevel.reader.ui.MainActivity",
				shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharesPage() throws Exception {
		open();
		assertTrue(shown());
		r.onSingleTap();
		// Sharing opens WeiboSendActivity with the book title and a non-empty uploadImage.jpg in
		// the image dir.
		TestApp.tap(r.findViewById(R.id.pdf_weibo_button));
		Intent intent = shadowOf(r).getNextStartedActivity();
		assertEquals("com.bratevel.reader.weibo.WeiboSendActivity", intent.getComponent().getClassName());
		assertEquals("T", intent.getStringExtra("title"));
		assertEquals(AppInfo.getImageDir() + "/uploadImage.jpg", intent.getStringExtra("imagePath"));
		assertTrue(new File(intent.getStringExtra("imagePath")).length() > 0);
	}
}
