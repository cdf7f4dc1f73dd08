package com.bratevel.reader;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep off the main thread waits for real, as on a device, so the start-up sync answers
 * after the main screen is up; on the main thread it moves Robolectric's clock as usual.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleepShadow extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		// True only on the main looper's thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// The main thread must not block: Robolectric's clock moves instead, and delayed
			// messages due by then run.
			ShadowPausedSystemClock.sleep(millis);
		} else {
			try {
				// Background threads really wait, as on a device.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, so the caller can still see it; the sleep ends
				// early.
				Thread.currentThread().interrupt();
			}
		}
	}
}
