package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

import java.io.FileInputStream;

/**
 * Returns the existing player to idle with the same file as source. The callback then gets null
 * args even if that failed.
 */
class MediaPlayerResetTask implements Runnable {
	final VideoPlayerView owner;
	
	private final HandlerTask callback;
	
	/**
	 * Constructs Runnable responsible for resetting the media player instance
	 */
	MediaPlayerResetTask(VideoPlayerView owner,HandlerTask callback){
		this.owner = owner;
		this.callback = callback;
	}
	
	/**
	 * Resets the media player and sets the video as its data source
	 */
	public synchronized void run(){
		FileInputStream videoStream = null;
		try{
			// reset() comes first because setDataSource is only accepted in the idle state.
			owner.mediaPlayer.reset();
			videoStream = new FileInputStream(owner.videoPath);
			owner.mediaPlayer.setDataSource(videoStream.getFD());
		} catch(Exception e){	
		} finally {
			// Close the FileInputStream
			try{videoStream.close();} catch(Exception closeException){}
		}
		callback.execute(callback.getHandler(),(Object[])null);
	}
}
