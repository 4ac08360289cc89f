package com.velsania.photo_organizer;

/**
 * Called by PlaybackCompletionListener each time playback reaches the end, before the delayed
 * reset is scheduled.
 */
public interface OnVideoCompletionListener {
	/**
	 * Called from the listener when the video playback has ended
	 */
	public void onVideoCompleted();
}
