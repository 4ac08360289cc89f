/*
 * When a video finishes, clears the viewer's waitingForVideo flag and sends message code 1 to the
 * given handler. SlideshowHandler treats code 1 as a request to advance.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

class HandlerVideoCompletionListener implements OnVideoCompletionListener {
	final MediaPagerAdapter viewer;
	private final Handler handler;

	HandlerVideoCompletionListener(MediaPagerAdapter mediaPagerAdapter,
			Handler slideshowHandler) {
		viewer = mediaPagerAdapter;
		handler = slideshowHandler;
	}

	@Override
	public void onVideoCompleted() {
		viewer.waitingForVideo = false;
        handler.sendMessage(handler.obtainMessage(1));
	}
}
