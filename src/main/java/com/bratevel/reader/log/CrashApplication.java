/*
 * Loads two native libraries at construction, then on create installs the crash handler before
 * queuing the startup task on the executor.
 */
package com.bratevel.reader.log;

import android.app.Application;

import com.bratevel.reader.g.TaskExecutor;

public class CrashApplication extends Application {

	public static int stateCode = 0;
	public static int launchCount = 0;

	public CrashApplication() {
		System.loadLibrary("ebpdf");
		System.loadLibrary("decode");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		TaskExecutor.execute(new InitTask(this));
	}
}
