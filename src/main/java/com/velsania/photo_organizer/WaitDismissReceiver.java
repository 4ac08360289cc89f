/*
 * HandlerTask whose execute posts a WaitDismissRunnable to the handler passed in, leaving the
 * dismiss work to that handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class WaitDismissReceiver extends HandlerTask {
	final AlbumListFragment owner;
	
	WaitDismissReceiver(AlbumListFragment owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public void execute(Handler handler, Object... args) {
		handler.post(new WaitDismissRunnable(this));
	}
}
