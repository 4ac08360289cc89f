/*
 * Runnable that adds one folder's absolute path to the exclude-directory list kept by
 * PhotoLibraryStore, then reports completion through its HandlerTask callback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class CacheCleanupTask implements Runnable {
	final AlbumListFragment owner;
	private final File file;
	private final HandlerTask callback;
	
	CacheCleanupTask(AlbumListFragment owner, File file, HandlerTask callback) {
		this.owner = owner;
		this.file = file;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			PhotoLibraryStore.addExcludeDirectory(owner.getActivity(), file.getAbsolutePath());
		} catch (Exception e) { }
		// Runs even when the exclude call throws, so the caller is notified either way.
		callback.execute(callback.getHandler(), null);
	}
}
