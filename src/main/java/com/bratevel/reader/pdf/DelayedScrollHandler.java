/*
 * Runs after a fling has had time to end: during a gesture it only sets needsRender, otherwise it
 * makes the page view request a region.
 */
package com.bratevel.reader.pdf;

import android.os.Handler;
import android.os.Message;

final class DelayedScrollHandler extends Handler {
	final PdfPageView view;

	DelayedScrollHandler(PdfPageView view) {
		this.view = view;
	}

	public final void handleMessage(Message msg) {
		if (view.mode != view.modeIdle) {
			view.needsRender = true;
		} else {
			if (view.canScrollHorizontally() && view.canScrollVertically()) {
				view.updateRegionAfterScroll();
			} else {
				view.renderVisibleRegion();
			}
		}
	}
}
