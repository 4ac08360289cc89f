package com.velsania.photo_organizer;

import android.media.MediaPlayer;

import java.io.FileInputStream;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	final VideoPlayerSetup owner;
	
	/**
	 * Constructs a listener that will be activated when the media player
	 * has encountered an error.
	 * 
	 * @param owner Task that called the listener
	 */
	PlaybackErrorListener(VideoPlayerSetup owner){
		this.owner = owner;
	}
	
	/**
	 * Attempts to restart the playback on error if the retry counter is less than 100,
	 * otherwise disables the error listener
	 */
	public boolean onError(MediaPlayer mp,int what,int extra){
		// From 100 retries on, the listener removes itself and returns false. MediaPlayer then
		// calls the completion listener.
		if(owner.owner.retryCount >= 100){
			try{
				owner.owner.mediaPlayer.setOnErrorListener(null);
				return false;
			} catch(Exception removeException){}
		}
		// Clearing prepared makes the next start() prepare again.
		owner.owner.prepared = false;
		owner.owner.retryCount++;
		// Only code 1 (MEDIA_ERROR_UNKNOWN) on an attached view is retried by rebuilding the
		// source. Other cases return false.
		if(what == 1){
			if(owner.owner.attached){
				boolean exceptionsThrown = false;
				FileInputStream videoStream = null;
				try{
					owner.owner.mediaPlayer.reset();
					videoStream = new FileInputStream(owner.owner.videoPath);
					owner.owner.mediaPlayer.reset();
					owner.owner.mediaPlayer.setDisplay(owner.owner.surfaceView.getHolder());
					owner.owner.mediaPlayer.setDataSource(videoStream.getFD());
					owner.owner.mediaPlayer.prepareAsync();
				}catch(Exception repeatFailed){
					exceptionsThrown = true;
				}finally{
					// Close the FileInputStream
					try{videoStream.close();}catch(Exception closeException){}
				}
				// Each recursive call increments retryCount, so recursion stops at 100.
				if(exceptionsThrown){onError(mp,what,extra);}
				return true;
			}
		}
		return false;
	}
}
