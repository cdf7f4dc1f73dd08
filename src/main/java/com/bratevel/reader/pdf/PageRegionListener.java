package com.bratevel.reader.pdf;

import android.graphics.Rect;

/**
 * Receives region render requests and taps from PdfPageView.
 */
public interface PageRegionListener {

	/**
	 * region is in zoomed-page pixels; width and height are the full zoomed page size.
	 */
	void onRegionReady(Rect region, int width, int height, int page);

	void onSingleTap();

}
