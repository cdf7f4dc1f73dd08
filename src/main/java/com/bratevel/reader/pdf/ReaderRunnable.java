package com.bratevel.reader.pdf;

/**
 * Opens the document off the UI thread when the reader starts.
 */
final class ReaderRunnable implements Runnable {
	final ReaderPDFActivity activity;

	ReaderRunnable(ReaderPDFActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		ReaderPDFActivity.openDocument(activity);
	}
}
