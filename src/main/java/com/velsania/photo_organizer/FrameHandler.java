/*
 * Drives AnimatedGifView until its animation starts. Each MESSAGE_NEXT_FRAME copies the decoder's
 * loading state, resets the frame to 0 with the current time, redraws, and reposts itself about
 * every 500 ms while a decoder exists.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class FrameHandler extends Handler {

	final AnimatedGifView owner;

	FrameHandler(final AnimatedGifView owner) {
		super();
		this.owner = owner;
	}

	static final int MESSAGE_NEXT_FRAME = 100;

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);

		// Once onDraw sets is_started, messages are ignored and the chain ends.
		if (msg.what == MESSAGE_NEXT_FRAME && !owner.is_started) {
			try {
				owner.is_loading = owner.decoder.isLoading();
				owner.frame_time = System.currentTimeMillis();
				owner.frame_index = 0;

				owner.invalidate();
			} catch (final Exception ee) {

			}

			try {
				if (owner.decoder != null) {
					final Message nextMsg = obtainMessage(MESSAGE_NEXT_FRAME);
					final long uptime = SystemClock.uptimeMillis();
					// If the schedule fell behind, the next post is 500 ms from now.
					if (owner.next_frame_time < uptime) {
						owner.next_frame_time = uptime + 500;
					}
					sendMessageAtTime(nextMsg, owner.next_frame_time);
					owner.next_frame_time += 500;
				}
			} catch (final Exception ee) {

			}
		}
	}

}
