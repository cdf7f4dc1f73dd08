/*
 * Sends double taps to the page view's zoom toggle and confirmed single taps to its region
 * listener, and reports both as handled.
 */
package com.bratevel.reader.pdf;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final PdfPageView view;

	public GestureListener(PdfPageView view) {
		this.view = view;
	}

	public final boolean onDoubleTap(MotionEvent e) {
		return view.handleDoubleTap(e);
	}

	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (view.listener != null) {
			view.listener.onSingleTap();
		}
		return true;
	}
}
