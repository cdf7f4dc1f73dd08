package com.bratevel.reader.i;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers: reading and writing files and caches, saving images, and price text.
 */
public final class FileUtils {

	/** "0" reads as free; any other number as yuan with two decimals. */
	public static String formatPrice(String price) {
		try {
			double value = Double.parseDouble(price);
			// "0" and "0.00" both read as free, and "12.5" gives "￥12.50". Text that is not a
			// number, or null, comes back unchanged.
			return value == 0 ? "免费" : String.format("￥%.2f", value);
		} catch (Exception e) {
			return price;
		}
	}

	/** The file's text, or null when it is missing or unreadable. */
	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes the bytes, making the folders first; false when there is nothing to write or it fails. */
	public static boolean writeFile(String path, byte[] data) {
		if (data == null) {
			return false;
		}
		File file = new File(path);
		// mkdirs returns false when the folders already exist, and that is not an error here.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Keeps data under dir/name; null data leaves the cache as it was. */
	public static void saveCache(String name, String data, String dir) {
		if (data != null) {
			writeFile(dir + "/" + name, data.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static String readCache(String name, String dir) {
		return readFile(dir + "/" + name);
	}

	public static void saveImage(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Saves as JPEG at quality 90; the stream is closed even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
