/*
 * Bridges the end of a library scan back to a HandlerTask. When notified, it ignores the boolean
 * it receives. It executes the task on the task's own Handler, passing the stored file list and
 * its two counts boxed as Integers.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

import java.util.ArrayList;

class CopyCompleteCallback implements BooleanListener {
	
	final FileCopyTask task;
	private final HandlerTask				handler;
	private final ArrayList					files;
	private final int						succeededCount;
	private final int						failedCount;
	
	CopyCompleteCallback(FileCopyTask task, HandlerTask handler, ArrayList files, int succeededCount, int failedCount) {
		
		this.task = task;
		this.handler = handler;
		this.files = files;
		this.succeededCount = succeededCount;
		this.failedCount = failedCount;
		
	}
	
	@Override
	public void onValueChanged(boolean changed) {
		
		handler.execute(handler.getHandler(), files, Integer.valueOf(succeededCount), Integer.valueOf(failedCount));
		
		return;
		
	}
	
}
