package com.velsania.photo_organizer;

import android.os.Handler;

// Image Preview Load Poster Runnable
class ImageLoadPoster implements Runnable {

	// Image Trim Layout Container View & Handler
	final ImageTrimLayout container;
	/**
	 * Posts to this handler rather than running the switch inline, so the switch always lands on
	 * the handler's thread even when run() is called elsewhere.
	 */
	private final Handler handler;

	// Class Constructor
	ImageLoadPoster(ImageTrimLayout container, Handler handler) {

		// Initialize Container View & Handler
		this.container = container;
		this.handler = handler;

	}

	// Runnable Run Method
	@Override
	public void run() {

		// Post Image Switch Task
		handler.post(new ImageSwitchTask(this, handler));

	}

}
