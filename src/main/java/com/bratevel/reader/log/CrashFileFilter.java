/*
 * Accepts any directory entry whose name ends in ".cr"; the directory argument and the stored
 * handler play no part in the test.
 */
package com.bratevel.reader.log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Matches crash files (".cr").
 */
final class CrashFileFilter implements FilenameFilter {
	final CrashHandler handler;

	CrashFileFilter(CrashHandler crashHandler) {
		handler = crashHandler;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".cr");
	}
}
