/*
 * Renders pages on a worker thread and posts each bitmap to the activity's UI handler, with the
 * work chosen by mode. Mode 0 renders up to three pages around pageIndex. Mode 1 re-renders one
 * page. Mode 2 renders a zoomed targetPage, then pageIndex if it differs. Mode 3 renders one
 * region of a zoomed page. Each run holds the lock on ReaderPDFActivity's class, so render tasks
 * run one at a time.
 */
package com.bratevel.reader.pdf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;

public final class PageRenderTask implements Runnable {
	final ReaderPDFActivity activity;
	private Bitmap bitmap;
	private int pageIndex;
	private int targetPage;
	private int mode;
	private Rect region;
	private int renderWidth, renderHeight;

	public PageRenderTask(ReaderPDFActivity activity, Rect region,
			int renderWidth, int renderHeight, int mode, int pageIndex,
			int targetPage) {
		this.activity = activity;
		this.renderWidth = renderWidth;
		this.renderHeight = renderHeight;
		this.pageIndex = pageIndex;
		this.targetPage = targetPage;
		this.mode = mode;
		this.region = region;
	}

	public final void run() {
		synchronized (ReaderPDFActivity.class) {
			try {
				switch (mode) {
				case 0:
					int startPage;
					// Clamps the three-page window so it stays within the document; e.g. page 0
					// renders 0 to 2, or only 0 in a one-page document.
					if (pageIndex == 0) {
						startPage = 1;
					} else if (pageIndex == (activity.pageCount - 1)) {
						startPage = activity.pageCount - 2;
					} else {
						startPage = pageIndex;
					}
					// With 10 pages and pageIndex 9, startPage is 8 and pages 7 to 9 are rendered;
					// in a two-page document either index renders pages 0 and 1.
					for (int index = Math.max(0, startPage - 1); index < Math.min(activity.pageCount,
							startPage + 2); index++) {
						bitmap = activity.pdfInter.render(index, renderWidth,
								renderHeight, false);
						ReaderPDFActivity.sendRenderResult(activity,
								index, ReaderPDFActivity.msgRenderPage,
								bitmap, null);

						// In landscape the requested page also gets a zoomed render, sent as a
						// zoom message with the bitmap's bounds as its region.
						if (activity.orientation == Configuration.ORIENTATION_LANDSCAPE
								&& index == pageIndex) {
							bitmap = activity.pdfInter.render(index,
									renderWidth, renderHeight, true);
							ReaderPDFActivity.sendRenderResult(
									activity,
									index,
									ReaderPDFActivity.msgZoom,
									bitmap, activity.bitmapBounds(bitmap));
						}
					}
					break;
				case 1:
					bitmap = activity.pdfInter.render(pageIndex, renderWidth,
							renderHeight, false);
					ReaderPDFActivity.sendRenderResult(activity, pageIndex,
							ReaderPDFActivity.msgRefreshView, bitmap,
							null);
					break;
				case 2:
					bitmap = activity.pdfInter.render(targetPage, renderWidth,
							renderHeight, true);
					ReaderPDFActivity.sendRenderResult(activity, targetPage,
							ReaderPDFActivity.msgZoom, bitmap,
							activity.bitmapBounds(bitmap));
					if (targetPage != pageIndex) {
						bitmap = activity.pdfInter.render(pageIndex,
								renderWidth, renderHeight, false);
						ReaderPDFActivity.sendRenderResult(activity, pageIndex,
								ReaderPDFActivity.msgPageSwitch,
								bitmap, null);
					}
					break;
				case 3:
					// The region is stored on the activity before rendering, and the result is
					// posted only if the activity's bounds still equal it afterwards; otherwise
					// the bitmap is recycled and queued zoom messages are dropped.
					activity.pageBounds.set(region);
					bitmap = activity.pdfInter.renderRegion(pageIndex,
							region.left, region.top, renderWidth, renderHeight,
							region.width(), region.height());
					if (activity.pageBounds.equals(region)) {
						ReaderPDFActivity.sendRenderResult(activity, pageIndex,
								ReaderPDFActivity.msgZoom,
								bitmap, activity.pageBounds);
					} else {
						bitmap = ReaderPDFActivity.recycleBitmap(bitmap);
						activity.uiHandler.removeMessages(ReaderPDFActivity.msgZoom);
						System.out.println("thread :  bitmap");
					}
					break;
				}
			} catch (Error e) {
				// An Error such as OutOfMemoryError becomes a render-error message, which the UI
				// handler answers by freeing bitmaps and re-requesting the current page.
				activity.uiHandler.sendEmptyMessage(ReaderPDFActivity.msgRenderError);
			}
			// The task keeps no bitmap or region once it finishes.
			bitmap = null;
			region = null;
		}
	}
}
