/*
 * Passes the end of a scan to the handler's thread. execute ignores its arguments and posts a
 * ScanCompleteRunnable for the fragment.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class ScanCompleteCallback extends HandlerTask {

	final PhotoListFragment fragment;
	
	ScanCompleteCallback(final PhotoListFragment fragment, final Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public void execute(final Handler handler, final Object... args) {
		handler.post(new ScanCompleteRunnable(this));
	}
}
