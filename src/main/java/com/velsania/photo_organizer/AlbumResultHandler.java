/*
 * HandlerTask whose execute wraps the params in an AlbumResultRunnable and posts it to the given
 * handler, so the result is handled on that handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class AlbumResultHandler extends HandlerTask {
	final AlbumListFragment fragment;

	AlbumResultHandler(AlbumListFragment albumListFragment, Handler handler) {
		super(handler);
		this.fragment = albumListFragment;
	}

	@Override
	public void execute(Handler handler, Object... params) {
		handler.post(new AlbumResultRunnable(this, params));
	}
}
