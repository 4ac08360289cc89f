/*
 * Ignores the result arguments and posts a WaitDialogDismissRunnable onto the handler passed to
 * execute.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class WaitDialogDismissCallback extends HandlerTask {
	final MediaListFragment parent;
	
	WaitDialogDismissCallback(MediaListFragment parent, Handler handler) {
		super(handler);
		
		this.parent = parent;
	}
	
	@Override
	public void execute(Handler handler, Object... args) {
		handler.post(new WaitDialogDismissRunnable(this));
	}
}
