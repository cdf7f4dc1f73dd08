package com.bratevel.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of store categories, declared in the store layout.
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	/**
	 * Layout XML inflates views through this constructor, so the store layout needs it.
	 */
	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
