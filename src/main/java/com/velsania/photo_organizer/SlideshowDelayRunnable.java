/*
 * When run, posts a SlideshowPlayRunnable for the stored page position onto the given handler. The
 * play check therefore runs on that handler's thread, after whatever is already queued there.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

class SlideshowDelayRunnable implements Runnable {
	final MediaPagerAdapter viewer;
	private final Handler handler;
	private final int currentPosition;

	SlideshowDelayRunnable(MediaPagerAdapter mediaPagerAdapter,
			Handler playerViewHandler, int position) {
		viewer = mediaPagerAdapter;
		handler = playerViewHandler;
		currentPosition = position;
	}

	@Override
	public synchronized void run() {
	    handler.post(new SlideshowPlayRunnable(SlideshowDelayRunnable.this, currentPosition));
	}
}
