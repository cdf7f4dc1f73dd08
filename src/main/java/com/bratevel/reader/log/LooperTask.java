/*
 * Prepares a Looper on the running thread, then blocks that thread in its message loop.
 */
package com.bratevel.reader.log;

import android.os.Looper;

final class LooperTask implements Runnable {
	final CrashHandler handler;

	LooperTask(CrashHandler crashHandler) {
		handler = crashHandler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		Looper.loop();
	}
}
