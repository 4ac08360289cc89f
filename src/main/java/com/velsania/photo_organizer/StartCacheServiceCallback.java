/*
 * Posts a StartCacheServiceRunnable to the given handler so the cache service is started from that
 * handler's thread; params are unused.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class StartCacheServiceCallback extends HandlerTask {
	final MainActivity host;

	StartCacheServiceCallback(final MainActivity host, final Handler handler) {
		super(handler);
		this.host = host;
	}

	@Override
	public void execute(final Handler handler, final Object... params) {
		handler.post(new StartCacheServiceRunnable(this));
	}
}
