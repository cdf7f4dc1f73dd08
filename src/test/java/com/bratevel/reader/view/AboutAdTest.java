/*
 * Tests the about screen and the ad strip of the main activity against the stub server. Each test
 * starts with the about screen opened. update and feedback click its buttons and compare toasts.
 * ads and adImages compare the images in an AdView with the PNG files in the app's ad directory
 * through the helpers bmp and shown.
 */
package com.bratevel.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.TestApp;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.net.ApiClient;
import com.bratevel.reader.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.StubServer;

/** The about screen's update check and feedback, and the ad strip. */
@RunWith(RobolectricTestRunner.class)
public class AboutAdTest {

	MainActivity a;

	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	@Before
	public void start() throws Exception {
		TestApp.awaitSync();
		// With invalid data disallowed, decoding an unreadable ad file returns null, which shown
		// treats as not shown.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_about_button).performClick();
	}

	@Test
	public void update() throws Exception {
		StubServer s = TestApp.server();
		// Pairs of stub latest version and expected toast; the loop steps by two, so i is 0 and
		// then 2.
		String[] v = { "1.0", "已是最新版本", "1.0.1", "发现新版本1.0.1" };
		for (int i = 0; i < 4; i += 2) {
			s.latestVersion = v[i];
			a.findViewById(R.id.about_update_button).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			// The check shows a dialog that must close once the answer arrives, before the toast
			// is compared.
			assertTrue(TestApp.idleUntil(() -> !d.isShowing()));
			assertEquals(v[i + 1], ShadowToast.getTextOfLatestToast());
		}
		// Puts the stub back at 1.0, the value the first round treats as current.
		s.latestVersion = "1.0";
	}

	@Test
	public void feedback() throws Exception {
		TextView t = a.findViewById(R.id.about_feedback);
		TextView b = a.findViewById(R.id.about_submit);
		// A single space counts as empty; the toast is checked without idling, so it appears on
		// the click itself.
		t.setText(" ");
		b.performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		// showAdStrip returns the strip's top edge, and the submit button's bottom must stay at or
		// above it.
		int stripTop = TestApp.showAdStrip(a);
		AdView v = (AdView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(TestApp.idleUntil(() -> shown(v, 0) && shown(v, 1)));
		// The ampersand checks that the text reaches the stub intact instead of being split off as
		// a request parameter.
		t.setText("好 & 快");
		TestApp.tap(b);
		assertTrue(TestApp.bottom(b) <= stripTop);
		// The button is disabled while the request runs and enabled again when the answer arrives.
		assertTrue(TestApp.idleUntil(b::isEnabled));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(TestApp.server().feedback.contains("好 & 快"));
		// A successful submit clears the input.
		assertEquals("", t.getText().toString());
		// The answer reaches the handler only through the main looper, which nothing idles before the check.
		t.setText("再来");
		b.performClick();
		// Right after the click the button is already disabled.
		assertFalse(b.isEnabled());
		assertTrue(TestApp.idleUntil(b::isEnabled));
	}

	@Test
	public void ads() throws Exception {
		a.sendBroadcast(new Intent("mobile_bratevel_init_single").putExtra("status", 2));
		ShadowApplication app = shadowOf(a.getApplication());
		assertTrue(TestApp.idleUntil(() -> app.getLatestPopupWindow() != null));
		PopupWindow p = app.getLatestPopupWindow();
		AdView v = (AdView) p.getContentView();
		assertTrue(TestApp.idleUntil(() -> shown(v, 0) && shown(v, 1)));
		v.scrollLayout.getChildAt(0).performClick();
		// Tapping the first ad starts the web page activity for the page 2 URL.
		assertEquals(ApiClient.server + "/web?page=2", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		v.findViewById(R.id.ad_close_image).performClick();
		assertTrue(TestApp.idleUntil(() -> !p.isShowing()));
	}

	@Test
	public void adImages() throws Exception {
		File f = new File(AppInfo.getAdDir(), "ad_1.png");
		f.getParentFile().mkdirs();
		// Only ad_1.png is placed in the ad directory beforehand; ad_2.png is not there yet.
		Files.copy(new File("stubs/data/ad_1.png").toPath(), f.toPath());
		AdView v = new AdView(a);
		v.showAds(AppInfo.adList);
		// The first image comes from the local file without any idling.
		assertTrue(shown(v, 0));
		// The second image shows the default drawable until its file appears, which the next wait
		// then expects.
		assertTrue(bmp(v, 1).sameAs(((BitmapDrawable) a.getDrawable(R.drawable.ad_default)).getBitmap()));
		assertTrue(TestApp.idleUntil(() -> shown(v, 1)));
	}

	static Bitmap bmp(AdView v, int i) {
		return ((BitmapDrawable) ((ImageView) v.scrollLayout.getChildAt(i)).getDrawable()).getBitmap();
	}

	static boolean shown(AdView v, int i) {
		// Index i maps to file ad_(i+1).png, e.g. 0 to ad_1.png; a missing or undecodable file
		// gives null and so false.
		Bitmap b = BitmapFactory.decodeFile(AppInfo.getAdDir() + "/ad_" + (i + 1) + ".png");
		return b != null && bmp(v, i).sameAs(b);
	}
}
