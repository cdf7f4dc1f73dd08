package com.bratevel.reader.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratevel.reader.TestApp;
import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.i.AppInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestApp.server();
	}

	@Test
	public void startFillsStoreCategoriesAndAds() throws Exception {
		CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
		TestApp.awaitSync();
		assertEquals("8", new LocalBookStore(app).getMaxId());
		assertEquals(3, AppInfo.sortItems.size());
		assertTrue(new File(AppInfo.getAdImagePath()).length() > 0);
		assertEquals(2, AppInfo.adList.size());
		List<Integer> statuses = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			statuses.add(intent.getIntExtra("status", 9));
		}
		assertEquals("[0, 1, 2]", statuses.toString());
	}
}
