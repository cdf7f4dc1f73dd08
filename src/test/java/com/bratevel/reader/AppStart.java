/*
 * Launches the app under Robolectric the way the launcher does and waits for its start-up sync to
 * answer. It then dumps the visible texts of the main window and of any showing ad popup, and
 * draws both into one PNG. The stub server must be up before the activity is built, and the looper
 * is idled after the sync so the UI has taken its answers.
 */
package com.bratevel.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevel.reader.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the stub server, launches the app as the launcher
 * does, lets the start-up sync answer, prints the screen's texts and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceSleepShadow.class)
public class AppStart {

	/**
	 * Marked as a test only so the JUnit runner will run it; it makes no assertions.
	 */
	@Test
	public void start() throws Exception {
		TestApp.server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs the activity through create, start, resume and becoming visible.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		TestApp.awaitSync();
		// Runs the UI messages that the sync's answers posted, such as showing the ad popup.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The ad strip is a separate popup window and is not under the decor view, so it is read
		// and drawn on its own, and only while it is showing.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		View ads = popup != null && popup.isShowing() ? popup.getContentView().getRootView() : null;
		if (ads != null) {
			print(ads);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		if (ads != null) {
			// Puts the popup at the window's bottom: for a root 800 px tall and a popup 100 px
			// tall, it is drawn from y 700.
			canvas.translate(0, root.getHeight() - ads.getHeight());
			ads.draw(canvas);
		}
		// The path is relative to the working directory, and the target directory must already
		// exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * Depth-first walk that skips a hidden view and its whole subtree and prints each shown
	 * TextView with text, button labels included.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
