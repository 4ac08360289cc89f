package com.velsania.photo_organizer;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velsania.library.tasks.HandlerTask;

import java.io.FileInputStream;

/**
 * Creates a new MediaPlayer for the owner. The callback is notified with null args whether or not
 * the data source was set.
 */
class VideoPlayerSetup implements Runnable {
	final VideoPlayerView owner;
	
	/**
	 * Constructs the Runnable initializing the media player for video playback
	 * 
	 * @param owner Task that called the Runnable
	 * @param callback Listener to execute when the task ends
	 */
	VideoPlayerSetup(VideoPlayerView owner,HandlerTask callback){
		this.owner = owner;
		this.callback = callback;
	}
	
	private final HandlerTask callback;
	
	/**
	 * Prepares the media player for video playback and sets the listeners
	 */
	public synchronized void run(){
		// Initialize a new instance of media player
		owner.mediaPlayer = new MediaPlayer();
		owner.mediaPlayer.setScreenOnWhilePlaying(true);
		owner.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		owner.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
		owner.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
		owner.mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
		FileInputStream videoStream = null;
		try{
			owner.mediaPlayer.reset();
			videoStream = new FileInputStream(owner.videoPath);
			// The player keeps its own reference to the descriptor, so the stream can be closed
			// right after.
			owner.mediaPlayer.setDataSource(videoStream.getFD());
		}catch(Exception e){
		}finally{
			// Close the FileInputStream
			try{videoStream.close();}catch(Exception e){}
		}
		// The cast makes the varargs array itself null, rather than a one-element array holding
		// null.
		callback.execute(callback.getHandler(),(Object[])null);
	}
}
