/*
 * Ignores the scan result and fires the caller's HandlerTask with no arguments once the library
 * scan started by OpenMediaRunnable completes.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

class OpenMediaCallback implements BooleanListener {
	private final HandlerTask callback;
	final OpenMediaRunnable host;

	OpenMediaCallback(final OpenMediaRunnable host, final HandlerTask callback) {
		this.host = host;
		this.callback = callback;
	}

	@Override
	public void onValueChanged(final boolean isLoaded) {
		callback.execute(callback.getHandler(), (Object[]) null);
	}
}
