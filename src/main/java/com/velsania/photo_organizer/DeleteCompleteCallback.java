/*
 * Passes the result of a finished background delete to the handler's thread. execute wraps the
 * received arguments in a DeleteCompleteRunnable and posts it, so the fragment updates run there.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class DeleteCompleteCallback extends HandlerTask {

	final PhotoListFragment fragment;
	
	DeleteCompleteCallback(final PhotoListFragment fragment, final Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public void execute(final Handler handler, final Object... args) {
		handler.post(new DeleteCompleteRunnable(this, args));
	}
}
