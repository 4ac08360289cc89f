/*
 * HandlerTask that ignores its params and posts a ScrollPositionSaver for the stored directory to
 * the given handler, so that runnable runs on the handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class DirectoryHandler extends HandlerTask {
	private final File directory;
	final AlbumListFragment fragment;

	DirectoryHandler(AlbumListFragment albumListFragment,
			Handler handler, File directory) {
		super(handler);
		this.fragment = albumListFragment;
		this.directory = directory;
	}

	@Override
	public void execute(Handler handler, Object... params) {
		handler.post(new ScrollPositionSaver(this, directory));
	}
}
