/*
 * Posts a DismissWaitRunnable carrying the call's params onto the given handler, so the dismissal
 * runs on that handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class DismissWaitCallback extends HandlerTask {
	final MainActivity host;

	DismissWaitCallback(final MainActivity host, final Handler handler) {
		super(handler);
		this.host = host;
	}

	@Override
	public void execute(final Handler handler, final Object... params) {
		handler.post(new DismissWaitRunnable(this, params));
	}
}
