/*
 * Runs ShowAlbumListRunnable on the given handler's thread by posting it there; the params passed
 * to execute are ignored.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class ShowAlbumListCallback extends HandlerTask {
	final MainActivity host;

	ShowAlbumListCallback(final MainActivity host, final Handler handler) {
		super(handler);
		this.host = host;
	}

	@Override
	public void execute(final Handler handler, final Object... params) {
		handler.post(new ShowAlbumListRunnable(this));
	}
}
