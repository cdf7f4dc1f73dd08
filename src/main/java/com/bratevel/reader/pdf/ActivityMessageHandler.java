/*
 * Applies render results and document events on the UI side. Render messages carry the page index
 * in arg1 and a RenderResult in obj, and their bitmap is handed to the activity's page view. A
 * screen change re-measures the screen, resizes the view and re-renders the current page. A render
 * error frees bitmaps before jumping back to the current page. A successful open fills in the
 * title and the seek bar range, then jumps to the last read page.
 */
package com.bratevel.reader.pdf;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler {
	final ReaderPDFActivity activity;

	ActivityMessageHandler(ReaderPDFActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case ReaderPDFActivity.msgRenderPage:
			int indexA = msg.arg1;
			RenderResult resultA = (RenderResult) msg.obj;
			activity.pageView.setPageBitmap(resultA.bitmap, indexA);
			// Neighbouring pages also arrive here, so the popup is only cleared once the current
			// page itself has been delivered.
			if (indexA == ReaderPDFActivity.getCurrentPage(activity)) {
				activity.dismissPopup();
			}
			break;

		case ReaderPDFActivity.msgRefreshView:
			int indexB = msg.arg1;
			RenderResult resultB = (RenderResult) msg.obj;
			activity.pageView.setPageBitmap(resultB.bitmap, indexB);
			activity.dismissPopup();
			break;

		case ReaderPDFActivity.msgScreenChanged:
			activity.measureScreen();
			activity.pageView.setViewSize(activity.screenWidth, activity.screenHeight);
			activity.renderPage(null, activity.screenWidth,
					activity.screenHeight,
					0,
					ReaderPDFActivity.getCurrentPage(activity),
					ReaderPDFActivity.getCurrentPage(activity));
			activity.pageView.setCurrentPage(ReaderPDFActivity.getCurrentPage(activity));
			break;

		case ReaderPDFActivity.msgRenderError:
			// Bitmaps are released before the current page is requested again.
			activity.pageView.releaseBitmaps();
			System.gc();
			System.gc();
			System.gc();
			activity.jumpToPage(ReaderPDFActivity.getCurrentPage(activity));
			break;

		case ReaderPDFActivity.msgPageSwitch:
			RenderResult resultC = (RenderResult) msg.obj;
			int indexC = msg.arg1;
			activity.pageView.setPageBitmap(resultC.bitmap, indexC);
			activity.dismissPopup();
			break;

		case ReaderPDFActivity.msgZoom:
			RenderResult resultD = (RenderResult) msg.obj;
			int indexD = msg.arg1;
			// a zoom bitmap for a page other than the current one is discarded
			if (indexD != ReaderPDFActivity.getCurrentPage(activity)) {
				resultD.bitmap = ReaderPDFActivity.recycleBitmap(resultD.bitmap);
			}
			activity.pageView.setZoomBitmap(resultD.bitmap, indexD,
					resultD.region);
			activity.dismissPopup();
			break;

		case ReaderPDFActivity.msgOpenFailed:
			activity.toast("解密文件出错，请删除后重新下载！！！");
			break;
		case ReaderPDFActivity.msgOpenOk:
			activity.pageInfoText.setText(activity.sortName);
			activity.seekBar.setMax(activity.pageCount);
			activity.jumpToPage(activity.lastPage);
		}
	}
}
