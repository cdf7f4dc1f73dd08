package com.bratevel.reader.pdf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the reader's screens.
 */
public final class ReaderStats {

	/**
	 * Hides the soft keyboard of the focused view; does nothing when no view has focus.
	 */
	public static void hideKeyboard(Activity activity) {
		// Without a focused view there is no window token to hide from, so nothing happens.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager manager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags 0 hide the keyboard however it was opened.
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
