/*
 * Schedules the album-creation follow-up: when executed as a HandlerTask, it ignores its params
 * and posts an AlbumCreateRunnable2, carrying the target file and source dialog, onto the Handler
 * it is given.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

class AlbumCreateHandler extends HandlerTask {
	
	/**
	 * Package-visible because AlbumCreateRunnable2 reads it through its parent reference.
	 */
	final PhotoListFragment fragment;
	private final	NativeFile				file;
	private final	UtilityDialogFragment	sourceFragment;
	
	AlbumCreateHandler(PhotoListFragment fragment, Handler handler, NativeFile file, UtilityDialogFragment sourceFragment) {
		
		super(handler);
		
		this.fragment = fragment;
		this.file = file;
		this.sourceFragment = sourceFragment;
		
	}
	
	@Override
	public void execute(Handler handler, Object... params) {
		
		handler.post(new AlbumCreateRunnable2(this, file, sourceFragment));
		
	}
	
}
