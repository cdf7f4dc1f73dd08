/*
 * Carries a rendered bitmap and its region from a render task to the UI handler as a message
 * object.
 */
package com.bratevel.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class RenderResult {
	final ReaderPDFActivity activity;
	public Bitmap bitmap;
	public Rect region;

	public RenderResult(ReaderPDFActivity activity, Bitmap bitmap, Rect region) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.region = region;
	}
}
