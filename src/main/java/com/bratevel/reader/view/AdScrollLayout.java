package com.bratevel.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal row of ad images inside the ad strip's scroll view.
 */
public class AdScrollLayout extends LinearLayout {

	public AdScrollLayout(Context context) {
		super(context);
		// Set after super, so the images lie side by side even if the XML gives another
		// orientation.
		setOrientation(HORIZONTAL);
	}

	public AdScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
