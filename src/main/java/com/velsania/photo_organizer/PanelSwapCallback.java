/*
 * Posts a ShowAlbumFragmentsRunnable onto the given handler, so the fragment stack is built on
 * that handler's thread; the params are not used.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class PanelSwapCallback extends HandlerTask {
	final MainActivity host;

	PanelSwapCallback(final MainActivity host, final Handler handler) {
		super(handler);
		this.host = host;
	}

	@Override
	public void execute(final Handler handler, final Object... params) {
		handler.post(new ShowAlbumFragmentsRunnable(this));
	}
}
