package com.bratevel.reader.f;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.FileUtils;
import com.bratevel.reader.net.ApiClient;

/**
 * Gives an image from its file on disk, or fetches it in the background, saves it there and hands
 * it to a callback on the UI thread.
 */
public class ImageLoader {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The image kept at path, or null while it is being downloaded; a failed download calls nothing.
	 */
	public Bitmap loadBitmap(final String url, final String path, final ImageCallback callback) {
		// decodeFile gives null for a missing or unreadable file, and that starts a download.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			return bitmap;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = ApiClient.download(url);
				if (data == null) {
					return;
				}
				// The bytes are written before decoding, so the next call finds the file on disk.
				FileUtils.writeFile(path, data);
				final Bitmap loaded = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Posted to the main looper so the callback can touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(loaded, url);
					}
				});
			}
		});
		return null;
	}

	/**
	 * Receives a downloaded image on the UI thread; bitmap is null when the data was not an image.
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String url);
	}
}
