/*
 * Hands the result of a background operation on one file back to the handler's thread by posting a
 * ScanFinishTask, which receives the result parameters and the file given at construction.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class FileCallback extends HandlerTask
{
	final MediaListFragment owner;
	private final File file;

	FileCallback(final MediaListFragment owner, final Handler handler, final File file) {
		super(handler);
		this.owner = owner;
		this.file = file;
	}
	
	@Override
	public void execute(final Handler handler, final Object... params) {
		handler.post(new ScanFinishTask(this, params, this.file));
	}

}
