/*
 * Finishes a page change on the UI thread. What 0 clears the bitmap of the page after currentPage,
 * lays out its view in its slot, recycles the previous page's zoom bitmap and reports
 * currentPage+1 as the new page. What 1 does the same toward the page before. What 2 and 3 only
 * recycle a neighbour's zoom bitmap and report the page as unchanged.
 */
package com.bratevel.reader.pdf;

import android.os.Handler;
import android.os.Message;

final class PageSwitchHandler extends Handler {
	final MyViewGroup pager;

	PageSwitchHandler(MyViewGroup pager) {
		this.pager = pager;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			pager.setPageBitmap(null, pager.currentPage + 1);
			// Each page fills a slot one view width wide; with width 480 and currentPage 2, page 3
			// spans x 1440 to 1920.
			pager.getPageView(pager.currentPage + 1).layout(
					pager.getWidth() * (pager.currentPage + 1),
					0,
					pager.getWidth() * (pager.currentPage + 2),
					pager.getHeight());
			pager.getPageView(pager.currentPage - 1).recycleZoomBitmap();
			if (pager.pageChangeListener != null) {
				pager.pageChangeListener.onPageChanged(pager.currentPage + 1,
						pager.currentPage);
			}
			break;
		case 1:
			pager.setPageBitmap(null, pager.currentPage - 1);
			pager.getPageView(pager.currentPage - 1).layout(
					pager.getWidth() * (pager.currentPage - 1),
					0,
					pager.getWidth() * pager.currentPage,
					pager.getHeight());
			pager.getPageView(pager.currentPage + 1).recycleZoomBitmap();
			if (pager.pageChangeListener != null) {
				pager.pageChangeListener.onPageChanged(pager.currentPage - 1,
						pager.currentPage);
			}
			break;
		case 2:
			pager.getPageView(pager.currentPage - 1).recycleZoomBitmap();
			if (pager.pageChangeListener != null) {
				pager.pageChangeListener.onPageChanged(pager.currentPage, pager.currentPage);
			}
			break;
		case 3:
			pager.getPageView(pager.currentPage + 1).recycleZoomBitmap();
			if (pager.pageChangeListener != null) {
				pager.pageChangeListener.onPageChanged(pager.currentPage, pager.currentPage);
			}
			break;
		}
	}
}
