package com.velsania.photo_organizer;

import android.os.Handler;
import android.widget.MediaController;

/**
 * Forwards MediaController actions to the owner's current mediaPlayer field. Calls always go
 * through that field, so a replaced player is used automatically.
 */
class MediaPlayerController implements MediaController.MediaPlayerControl {
	final VideoPreparedListener owner;
	
	MediaPlayerController(VideoPreparedListener owner){
		this.owner = owner;
	}
	
	/**
	 * Returns the current position of the video player
	 */
	@Override
	public int getCurrentPosition() {
		return owner.owner.owner.mediaPlayer.getCurrentPosition();
	}

	/**
	 * Returns the duration of the video
	 */
	@Override
	public int getDuration() {
		return owner.owner.owner.mediaPlayer.getDuration();
	}

	/**
	 * Indicates if the video is playing or not
	 */
	@Override
	public boolean isPlaying() {
		return owner.owner.owner.mediaPlayer.isPlaying();
	}

	/**
	 * Pauses the video playback
	 */
	@Override
	public void pause() {
		owner.owner.owner.mediaPlayer.pause();
	}

	/**
	 * Seeks to the given position in the video
	 */
	@Override
	public void seekTo(int pos) {
		owner.owner.owner.mediaPlayer.seekTo(pos);
	}
	
	/**
	 * Starts the video playback
	 */
	@Override
	public void start() {
		// Before preparation, start() only requests prepareAsync. Playback then begins from
		// onPrepared, which sets prepared and calls play().
		if(owner.owner.owner.prepared){
			// play() has already started from seekPosition, so this resumes where playback paused.
			owner.owner.owner.mediaPlayer.start();
		}else{
			// When prepareAsync throws, start is retried every 200 ms until it no longer throws or
			// prepared is true.
			try{
				// Prepare the MediaPlayer instance to video playback asynchronously
				owner.owner.owner.mediaPlayer.prepareAsync();
			}catch(Exception e){
				// Repeat the start-attempt after 200 ms to try again
				new Handler().postDelayed(new StartPlaybackTask(this), 200);
			}
		}
	}

	/**
	 * Indicates that the media player instance can always pause, seek backward, and forward
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Returns the buffering percentage 
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Returns the audio session id
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}
}
