/*
 * Tests the bookshelf view of the main activity. A subscribed user's issue appears in the grid. A
 * click queues its download, and a poll thread runs until the PDF is stored. A second click opens
 * the reader on that file. A user without issues sees the empty label, and a direct download
 * attempt writes no file.
 */
package com.bratevel.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bratevel.reader.R;
import com.bratevel.reader.TestApp;
import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.net.ApiClient;
import com.bratevel.reader.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Issue 5: the shelf lists the user's issues, downloads them and opens them in the reader. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

	private MainActivity main;
	private BookshelfView shelf;

	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	@Before
	public void setUp() throws Exception {
		TestApp.awaitSync();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shelf = main.findViewById(R.id.main_bookshelf);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void downloadsAndOpens() throws Exception {
		// Subscribes user 1 to issue 1 on the stub before the shelf is opened, so the grid shows
		// one entry.
		ApiClient.subscribe("&mag_id=1&user_id=1");
		LoginManager.setUserId(main, "1");
		click(R.id.main_shelf_button);
		assertTrue(TestApp.idleUntil(() -> shelf.gridView.getCount() == 1));
		assertEquals(View.GONE, shelf.emptyLabel.getVisibility());
		// True while a thread named after BookshelfPollThread is running.
		BooleanSupplier polling = () -> TestApp.running(BookshelfPollThread.class.getName());
		// While this block runs, any stub code that synchronizes on the same object waits until
		// the block exits.
		synchronized (TestApp.server()) {
			shelf.gridView.performItemClick(null, 0, 0);
			// The click queues issue 1 in pendingDownloads.
			assertTrue(AppInfo.pendingDownloads.contains("1"));
			click(R.id.main_shelf_button);
			click(R.id.main_shelf_button);
			assertTrue(TestApp.idleUntil(polling));
			click(R.id.main_store_button);
		}
		// After the block the download must finish: the poll thread stops and nothing remains
		// pending.
		assertTrue(TestApp.idleUntil(() -> !polling.getAsBoolean() && AppInfo.pendingDownloads.isEmpty()));
		File pdf = new File(LocalBookStore.getPdfPath("1"));
		// The stored PDF must be exactly as long as the stub's source file.
		assertEquals(new File("stubs/data/pdf/1.pdf").length(), pdf.length());
		// Now that the file exists, the same click opens the reader and passes its path, id and
		// issue name.
		shelf.gridView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.bratevel.reader.pdf.ReaderPDFActivity", intent.getComponent().getClassName());
		assertEquals(pdf.getPath(), intent.getStringExtra("filename"));
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals("2012年第1期", intent.getStringExtra("sort_name"));
	}

	@Test
	public void emptyAndRefused() throws Exception {
		LoginManager.setUserId(main, "2");
		click(R.id.main_shelf_button);
		assertTrue(TestApp.idleUntil(() -> shelf.emptyLabel.getVisibility() == View.VISIBLE));
		// User 2 downloads the first store book directly; the queue empties and no PDF for id 8 is
		// written.
		main.getDownloadTask().download(main.getStoreAdapter().getBooks().get(0),
				shelf.shelfAdapter.getHandler().obtainMessage());
		assertTrue(TestApp.idleUntil(() -> AppInfo.pendingDownloads.isEmpty()));
		assertFalse(new File(LocalBookStore.getPdfPath("8")).exists());
	}
}
