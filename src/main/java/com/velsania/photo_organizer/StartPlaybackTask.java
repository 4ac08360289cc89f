package com.velsania.photo_organizer;

/**
 * Delayed retry of MediaPlayerController.start. It can schedule itself again if preparation is
 * still refused.
 */
class StartPlaybackTask implements Runnable {
	final MediaPlayerController owner;
	
	/**
	 * Constructs the task starting the video playback
	 */
	StartPlaybackTask(MediaPlayerController owner){
		this.owner = owner;
	}
	
	/**
	 * Attempts to start the video playback
	 */
	public void run(){
		owner.start();
	}
}
