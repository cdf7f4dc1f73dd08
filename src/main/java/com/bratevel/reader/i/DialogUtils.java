package com.bratevel.reader.i;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the progress dialogs the screens show while they wait.
 */
public final class DialogUtils {

	public static Dialog createDialog(Context context, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// When cancelable is false, the back key cannot dismiss the dialog.
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
