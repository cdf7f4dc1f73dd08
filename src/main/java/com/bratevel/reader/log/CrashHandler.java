/*
 * Catches uncaught exceptions for the whole process. It gathers the app version and every Build
 * field into crashInfo, writes the stack trace chain to a timestamped file under the log
 * directory, and deletes the files-directory entries that CrashFileFilter accepts. It then sleeps
 * and exits. init must run before any crash, because uncaughtException reads the context that init
 * stores. getInstance lazily creates the single shared instance, and crashInfo keeps its entries
 * across calls. Of everything gathered, only the stack trace text reaches the file.
 */
package com.bratevel.reader.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Properties crashInfo = new Properties();

	private static CrashHandler instance;

	/** 使用Context来获取存储目录 */
	private Context appContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	/** Keeps the application context and installs this handler for every thread. */
	public void init(Context context) {
		appContext = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex 异常
	 * @return 返回文件名称
	 */
	private String saveCrashLog(Throwable ex) {
		String fileName = null;
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		// Prints the trace of ex and then of each cause in turn, so a chain of three throwables
		// gives three traces back to back in one string.
		do {
			ex.printStackTrace(printWriter);
			ex = ex.getCause();
		} while (ex != null);

		String result = writer.toString();
		printWriter.close();
		crashInfo.put("STACK_TRACE", result);
		try {
			long timestamp = System.currentTimeMillis();
			String path = AppInfo.getRootDir() + "/log/";
			fileName = "crash-" + timestamp + ".cr";
			File file = new File(path);
			// The result of mkdirs is not checked; if the directory cannot be made, opening the
			// stream throws and the catch below returns null.
			if (!file.exists()) {
				file.mkdirs();
			}
			// The try-with-resources block closes the stream even when the write fails; any
			// failure lands in the outer catch, which discards the file name.
			try (FileOutputStream trace = new FileOutputStream(new File(path, fileName))) {
				trace.write(result.getBytes());
				trace.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileName = null;
		}
		return fileName;
	}

	@Override
	public final void uncaughtException(Thread t, Throwable ex) {
		if (ex != null) {
			// 新线程
			TaskExecutor.execute(new LooperTask(this));
			// appContext is set by init, which CrashApplication calls on start.
			final Context context = this.appContext;
			try {
				// getPackageInfo throws NameNotFoundException only for an unknown package, and
				// then the version entries are just left out.
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					final String versionName = pi.versionName == null ? "not set"
							: pi.versionName;
					crashInfo.put("versionName", versionName);
					// versionCode goes in as an Integer, next to the String versionName.
					crashInfo.put("versionCode", pi.versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// 系统信息
			final Field[] fields = Build.class.getDeclaredFields();
			// Each declared field of Build is stored under its own name, such as MODEL; a field
			// that cannot be read is skipped after printing its trace.
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					crashInfo.put(field.getName(), field.get(null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The returned file name, or null on failure, is not used here.
			saveCrashLog(ex);

			// list returns null when the directory can't be read, which the check below handles.
			final String[] fileNames = context.getFilesDir().list(new CrashFileFilter(this));
			if ((fileNames != null) && (fileNames.length > 0)) {
				// The TreeSet sorts the names, so deletion runs in alphabetical order.
				final TreeSet<String> sortedFiles = new TreeSet<String>();
				sortedFiles.addAll(Arrays.asList(fileNames));
				for (final String fileName : sortedFiles) {
					File cur = new File(context.getFilesDir(), fileName);
					cur.delete();
				}
			}
		}

		// The sleep and exit run even when ex is null, ending the process with status 10 after
		// three seconds.
		try {
			Thread.sleep(3000);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(10);
	}
}
