package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

/**
 * Passes results through a fresh thread that only posts them to the handler. execute therefore
 * returns at once.
 */
class BackgroundTask extends HandlerTask {
	final VideoPlayerView owner;
	
	/**
	 * Constructs a HandlerTask used to pass the created video thumbnail
	 * back to the video player
	 */
	BackgroundTask(VideoPlayerView owner,Handler handler){
		super(handler);
		this.owner = owner;
	}
	
	/**
	 * Starts a thread that posts the result handling to the given handler.
	 * 
	 * @param handler Handler to post the new task
	 * @param args Object to be passed forward to the next task
	 */
	@Override
	public void execute(Handler handler,Object... args){
		// One thread per call, so two quick calls may post their results in either order.
		Thread task = new Thread(new BackgroundPostTask(this,handler,args));
		task.start();
	}
}
