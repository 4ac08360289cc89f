/*
 * Starts the CacheManager service with an intent whose WHAT extra is 7, reaching the activity
 * through the callback's host.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

class StartCacheServiceRunnable implements Runnable {
	final StartCacheServiceCallback callback;

	StartCacheServiceRunnable(final StartCacheServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		final Intent intent = new Intent(callback.host.getApplicationContext(), CacheManager.class);
		intent.putExtra("WHAT", 7);
		callback.host.startService(intent);
	}
}
