/*
 * Loads the whole GIF off the UI thread, clears the decoder if loading throws, and then posts the
 * first frame message for immediate handling.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

class GifLoadThread extends Thread {

	final AnimatedGifView owner;
	private final Handler handler;

	GifLoadThread(final AnimatedGifView owner, final Handler handler) {
		super();
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			owner.decoder.load(new File(owner.editor.imagePath));
		} catch (final Exception e) {
			owner.decoder = null;
		}
		owner.next_frame_time = SystemClock.uptimeMillis();
		handler.sendMessageAtTime(
				handler.obtainMessage(FrameHandler.MESSAGE_NEXT_FRAME),
				owner.next_frame_time);
	}

}
