package com.bratevel.reader.adapter;

/**
 * Told 0 when the shelf is empty and 1 when it has issues.
 */
public interface ViewModeListener {

	/**
	 * Called on the UI thread from ShelfAdapter after each shelf load.
	 */
	void onModeChanged(int mode);
}
