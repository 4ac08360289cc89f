package com.velsania.photo_organizer;

import android.media.MediaPlayer;
import android.os.Handler;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoPlayerSetup owner;

	/**
	 * Constructs a listener that will be activated when the media player
	 * has finished the video playback.
	 * 
	 * @param owner Task that called the listener
	 */
	PlaybackCompletionListener(VideoPlayerSetup owner){
		this.owner = owner;
	}
	
	/**
	 * Notifies the completion listener and resets the playback after 3 seconds
	 */
	public void onCompletion(MediaPlayer mediaPlayer){
		// A missing completionListener is allowed. The exception is ignored so the reset is still
		// scheduled.
		try{
			owner.owner.completionListener.onVideoCompleted();
		}catch(NullPointerException e){}
		// new Handler() binds to the calling thread's Looper. The reset runs 3000 ms after
		// completion.
		new Handler().postDelayed(new PlaybackResetTask(this), 3000);
	}
}
