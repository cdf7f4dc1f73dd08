package com.bratevel.reader.pdf;

/**
 * Posted to hide the reader controls later.
 */
final class ReaderRunnable implements Runnable {
	final ReaderPDFActivity activity;

	ReaderRunnable(ReaderPDFActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		ReaderPDFActivity.autoHide(activity);
	}
}
