package com.bratevel.reader.g;

import android.content.Context;
import android.os.Message;

import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.FileUtils;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.net.ApiClient;

/**
 * Fetches an owned issue's PDF to its place on disk; the server refuses users who don't own it.
 */
final class PdfDownloadTask implements Runnable {

	private final Context context;
	private final BookInfo book;
	private final Message done;

	PdfDownloadTask(Context context, BookInfo book, Message done) {
		this.context = context;
		this.book = book;
		this.done = done;
	}

	@Override
	public void run() {
		byte[] pdf = ApiClient.download(book.getPdfUrl() + "&user_id=" + LoginManager.getUserId(context)
				+ "&udid=" + AppInfo.getUdid(context));
		// With no data nothing is written, but the mark is still cleared and done is still sent,
		// so the row offers the download again.
		FileUtils.writeFile(LocalBookStore.getPdfPath(book.getId()), pdf);
		// Cleared after the write, so the row goes straight from downloading to readable.
		AppInfo.pendingDownloads.remove(book.getId());
		done.sendToTarget();
	}
}
