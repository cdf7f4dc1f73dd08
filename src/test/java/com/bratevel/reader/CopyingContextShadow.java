package com.bratevel.reader;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android copies a broadcast's intent when it is sent; Robolectric keeps the sender's object, so the
 * start-up sync's reused intent would be read after later changes. This sends a copy, as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class CopyingContextShadow extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		// The Intent copy constructor copies the extras, so later changes to the sync's reused
		// intent don't alter broadcasts already recorded.
		super.sendBroadcast(new Intent(intent));
	}
}
