/*
 * Routes an operation result to the list fragment by posting an OperationResultRunnable with the
 * arguments onto the handler passed to execute.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class OperationResultHandlerCallback extends HandlerTask {
	final MediaListFragment parent;
	
	OperationResultHandlerCallback(MediaListFragment parent, Handler handler) {
		super(handler);
		
		this.parent = parent;
	}
	
	@Override
	public void execute(Handler handler, Object... args) {
		handler.post(new OperationResultRunnable(this, args));
	}
}
