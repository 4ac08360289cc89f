/*
 * Prepares the activity state for opening a file inside an album and starts a fresh library scan
 * whose completion is handled by AlbumOpenCallback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class OpenAlbumRunnable implements Runnable {
	private final String parentPath;
	private final File albumDir;
	private final File firstFile;
	private final HandlerTask callback;
	final MainActivity host;

	OpenAlbumRunnable(final MainActivity host, final String parentPath, final File albumDir, final File firstFile, final HandlerTask callback) {
		this.host = host;
		this.parentPath = parentPath;
		this.albumDir = albumDir;
		this.firstFile = firstFile;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The new store is put in the bundle before scanLibrary is called because
		// AlbumOpenCallback reads it back from ALBUM_INFO when the scan completes.
		try {
			((MainActivity) host).state.putBoolean("SHOW_ALBUMLIST", false);
			((MainActivity) host).state.putBoolean("SHOW_THUMBNAIL", false);
			((MainActivity) host).state.putBoolean("SHOW_MEDIALIST", false);
			((MainActivity) host).state.putString("PARENT_PATH", parentPath);
			((MainActivity) host).state.putSerializable("ALBUM_INFO", new PhotoLibraryStore());
			((PhotoLibraryStore) ((MainActivity) host).state.getSerializable("ALBUM_INFO")).scanLibrary(host.getApplicationContext(), new AlbumOpenCallback(this, albumDir, parentPath, firstFile, callback));
		} catch (final Exception e) {
			// Any failure while setting up closes the activity.
			host.finish();
		}

	}
}
