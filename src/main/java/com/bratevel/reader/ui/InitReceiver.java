package com.bratevel.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the start-up sync's status to the main screen.
 */
final class InitReceiver extends BroadcastReceiver {
	final MainActivity activity;

	InitReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast without "status" arrives as -1, which the main screen handles as no network.
		activity.onInitStatus(intent.getIntExtra("status", -1));
	}
}
