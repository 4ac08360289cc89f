package com.velsania.photo_organizer;

import android.os.Handler;

/**
 * Runs on a worker thread. Its only work is posting ThumbnailResultTask to the handler's thread.
 */
class BackgroundPostTask implements Runnable {
	final BackgroundTask owner;
		
	private final Handler handler;
	
	private final Object[] args;
	
	/**
	 * Constructs a task that posts the result handling to the given handler
	 * 
	 * @param handler Handler to post the new task
	 * @param args Object to be passed forward to the next task
	 */
	BackgroundPostTask(BackgroundTask owner,Handler handler,Object[] args){
		this.owner = owner;
		this.handler = handler;
		this.args = args;
	}
	
	/**
	 * Posts the Runnable that sets the bitmap to the UI View
	 */
	public void run(){
		// args passes through unchanged. A null array selects the branch that reveals the
		// thumbnail and spinner.
		handler.post(new ThumbnailResultTask(this,args));
	}
}
