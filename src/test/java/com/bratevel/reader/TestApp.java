package com.bratevel.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bratevel.reader.net.ApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.URI;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Test helpers: the stub server at ApiClient's address, shared by the test JVM, and waiting for the
 * app's background work.
 */
public final class TestApp {

	private static StubServer server;

	/** Started on ApiClient's port, or on -Dstub.port, to which ApiClient is then pointed. */
	public static synchronized StubServer server() throws Exception {
		// Synchronized with a null check, so the JVM starts one server; a second on the same port
		// could not bind.
		if (server == null) {
			if (System.getProperty("stub.port") != null) {
				ApiClient.server = "http://127.0.0.1:" + System.getProperty("stub.port");
			}
			// ApiClient.server must name a port; URI.getPort gives -1 when it has none.
			server = new StubServer(URI.create(ApiClient.server).getPort());
			server.start();
		}
		return server;
	}

	/** Runs the main looper until done holds (background tasks answer through it); false after 10 s. */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 10000 ms. The looper is idled before each check, because
		// background tasks answer through it.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the start-up sync that the app runs when it starts: its status 1 is sent, its thread done. */
	public static void awaitSync() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The result is ignored: after 10 s the caller carries on whether or not the sync ended.
		idleUntil(() -> {
			try {
				// Default 9 keeps broadcasts without a status from matching. Status 1 is not
				// enough, since the sync goes on to send 2, so its thread must be gone too.
				return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("status", 9) == 1)
						&& !running("com.bratevel.reader.log.InitTask");
			} catch (ConcurrentModificationException e) {
				return false; // the sync sent a broadcast meanwhile
			}
		});
	}

	/** Whether a thread runs code of the named class now. */
	public static boolean running(String className) {
		// Every frame is checked, so a thread counts while the class is anywhere in its stack, not
		// only at the top.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals(className));
	}

	/** Brings v into view and taps its middle through its window, where the view drawn on top takes the touch. */
	public static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolls v into view, so its middle lies inside the window.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates, because the events go to the root view; whatever is drawn on top
		// there gets the touch, as on a device.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// DOWN then UP at the same point makes a tap.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows a's ad strip as the start-up sync's status 2 does; returns its top where a device puts it, at the window's bottom. */
	public static int showAdStrip(Activity a) throws InterruptedException {
		// The same action and status 2 that the start-up sync broadcasts.
		a.sendBroadcast(new Intent("mobile_bratevel_init_single").putExtra("status", 2));
		ShadowApplication app = shadowOf(a.getApplication());
		// Waits until the popup is laid out; a height of 0 would put its top at the window's
		// bottom.
		idleUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().getContentView().getHeight() > 0);
		// A decor height of 800 and a strip of 100 give 700.
		return a.getWindow().getDecorView().getHeight() - app.getLatestPopupWindow().getContentView().getHeight();
	}

	/** The bottom of v in its window. */
	public static int bottom(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// at[1] is v's top in the window.
		return at[1] + v.getHeight();
	}
}
