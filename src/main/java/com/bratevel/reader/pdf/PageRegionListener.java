package com.bratevel.reader.pdf;

import android.graphics.Rect;

/**
 * Receives region render requests and taps from PdfPageView.
 */
public interface PageRegionListener {

	/**
	 * param is in zoomed-page pixels; width and height are the full zoomed page size.
	 */
	void onRegionReady(Rect param, int width, int height, int page);

	void onSingleTap();

}
