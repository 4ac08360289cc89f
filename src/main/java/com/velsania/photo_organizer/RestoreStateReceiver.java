/*
 * HandlerTask whose execute posts a RestoreStateRunnable to the handler passed in, so the restore
 * work runs on that handler's thread rather than the caller's.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class RestoreStateReceiver extends HandlerTask {
	final AlbumListFragment owner;
	
	RestoreStateReceiver(AlbumListFragment owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public void execute(Handler handler, Object... args) {
		handler.post(new RestoreStateRunnable(this));
	}
}
