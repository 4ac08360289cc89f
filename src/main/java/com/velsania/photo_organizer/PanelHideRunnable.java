/*
 * Runs on a background thread started by onPageSelected and only posts a PanelResetRunnable for
 * its position to the handler, so the reset runs on the handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

class PanelHideRunnable implements Runnable {
	final MediaPagerAdapter host;
	private final Handler handler;
	private final int position;

	PanelHideRunnable(MediaPagerAdapter host, Handler handler, int position) {
		this.host = host;
		this.handler = handler;
		this.position = position;
	}

	@Override
	public void run() {
		handler.post(new PanelResetRunnable(this, position));
	}
}
