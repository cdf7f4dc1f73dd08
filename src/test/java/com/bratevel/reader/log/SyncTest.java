/*
 * Checks the start-up sync, InitTask, against the stub server by reading the status extras of the
 * broadcasts the app recorded, in the order they were sent. Each test starts after the sync the
 * app ran itself. It then checks what that sync stored, what a second run adds, and how a first
 * run with no server falls back to cached categories.
 */
package com.bratevel.reader.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratevel.reader.TestApp;
import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.model.BookCategory;
import com.bratevel.reader.net.ApiClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start-up sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private CrashApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		TestApp.server();
	}

	@Before
	public void awaitSync() throws Exception {
		// Every test starts with the app's own sync finished, so its three broadcasts are already
		// recorded.
		app = (CrashApplication) RuntimeEnvironment.getApplication();
		TestApp.awaitSync();
	}

	private List<Integer> statuses() {
		List<Integer> statuses = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// 9 stands for a broadcast that has no status extra.
			statuses.add(intent.getIntExtra("status", 9));
		}
		return statuses;
	}

	@Test
	public void startFillsStoreCategoriesAndAds() {
		// The expected max id, category count and ad count are those of the data the stub server
		// serves.
		assertEquals("8", new LocalBookStore(app).getMaxId());
		assertEquals(3, AppInfo.sortItems.size());
		assertTrue(new File(AppInfo.getAdImagePath()).length() > 0);
		assertEquals(2, AppInfo.adList.size());
		assertEquals("[0, 1, 2]", statuses().toString());
		// The first broadcast, status 0, also carries a size of 6.
		assertEquals(6, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("size", 0));
	}

	@Test
	public void secondSyncHasNothingNew() {
		new InitTask(app).run();
		// The second run adds -2, 1, 2 after the first run's 0, 1, 2.
		assertEquals("[0, 1, 2, -2, 1, 2]", statuses().toString());
	}

	@Test
	public void firstRunWithoutServerTakesCachedCategories() {
		String server = ApiClient.server;
		// Nothing listens on port 1, so every request fails; the finally block puts back the stub
		// address for the other tests.
		ApiClient.server = "http://127.0.0.1:1";
		try {
			// Dropping the database and the category list makes this a first run with nothing
			// stored.
			app.deleteDatabase("books.db");
			AppInfo.sortItems = new ArrayList<BookCategory>();
			new InitTask(app).run();
			// The failed run sends -1 and 1 but no 2, and the categories still come from the
			// cached data.
			assertEquals("[0, 1, 2, -1, 1]", statuses().toString());
			assertEquals("影像日记", AppInfo.sortItems.get(1).getTitle());
		} finally {
			ApiClient.server = server;
		}
	}
}
