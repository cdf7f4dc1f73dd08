package com.bratevel.reader.g;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background work on a shared thread pool.
 */
public final class TaskExecutor {

	/**
	 * A cached pool reuses idle threads and makes new ones as needed, with no limit.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		pool.execute(task);
	}
}
