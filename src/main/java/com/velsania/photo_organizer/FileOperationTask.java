package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/**
 * Ignores operands. Success is judged only by whether the file exists, checked on the handler's
 * thread.
 */
class FileOperationTask extends HandlerTask {
	final AlbumListFragment owner;
	
	private final File file;
	
	/**
	 * Constructs a task that finishes a media file edit operation
	 * 
	 * @param handler Handler to run the HandlerTask
	 * @param file Edited media file
	 */
	FileOperationTask(AlbumListFragment owner,Handler handler,File file){
		super(handler);
		this.owner = owner;
		this.file = file;
	}

	/**
	 * Initiates the completion task, restoring the album list and showing an error message
	 * if the operation failed
	 */
	@Override
	public void execute(Handler handler,Object... operands){
		// Posted rather than run directly, so the finisher runs on the given handler's thread.
		handler.post(new FileOperationFinisher(this,file));
	}
}
