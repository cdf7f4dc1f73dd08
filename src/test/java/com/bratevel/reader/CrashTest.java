/*
 * Drives the app's default uncaught-exception handler directly and checks what it leaves behind.
 * It must exit with code 10, write a crash-N.cr log under the root dir's log folder holding the
 * exception message, and delete .cr files in the files dir while keeping other files. A temporary
 * SecurityManager catches the exit so the JVM keeps running.
 */
package com.bratevel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.Permission;

/** The crash handler that the app installs (outside the instrumented log package, for the SecurityManager). */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

	@Test
	public void crashWritesLogAndEnds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Waits for the start-up sync first, so the app's own start-up work has ended before the
		// crash is raised.
		TestApp.awaitSync();
		FileUtils.writeFile(app.getFilesDir() + "/old.cr", "x".getBytes());
		FileUtils.writeFile(app.getFilesDir() + "/keep.txt", "x".getBytes());
		// A one-element array lets the anonymous manager store the exit code; -1 means no exit has
		// been seen yet.
		int[] code = { -1 };
		// checkPermission allows everything, while checkExit records the first exit status and
		// throws to stop it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (code[0] == -1) {
					code[0] = status;
					throw new SecurityException();
				}
			}
		});
		try {
			// Calls the installed handler on the test thread, so the SecurityException thrown at
			// exit comes back here.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("boom"));
		} catch (SecurityException e) {
			// System.exit(10) stopped here.
		} finally {
			// Removes the manager even when an assertion would fail, so it does not outlive this
			// test.
			System.setSecurityManager(null);
		}
		assertEquals(10, code[0]);
		// The first entry listed is taken to be the new crash log.
		File[] logs = new File(AppInfo.getRootDir() + "/log").listFiles();
		assertTrue(logs[0].getName().matches("crash-\\d+\\.cr"));
		assertTrue(FileUtils.readFile(logs[0].getPath()).contains("boom"));
		// old.cr is gone but keep.txt stays, so only .cr files in the files dir are deleted.
		assertFalse(new File(app.getFilesDir(), "old.cr").exists());
		assertTrue(new File(app.getFilesDir(), "keep.txt").exists());
	}
}
