/*
 * Background step that first registers the given path as a home directory in PhotoLibraryStore. It
 * then rescans the library with the PhotoLibraryStore kept under "ALBUM_INFO" in the activity's
 * state. The scan's boolean outcome reaches the caller's HandlerTask through AlbumLoadCallback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

/* Photo Organizer */
class AlbumInfoLoader implements Runnable {
	final MainActivity activity;
	private final HandlerTask callback;
	private final String path;

	AlbumInfoLoader(MainActivity activity, String path, HandlerTask callback) {
		this.activity = activity;
		this.path = path;
		this.callback = callback;
	}

	@Override
	public void run() {

		PhotoLibraryStore.addHomeDirectory(this.activity.getApplicationContext(), this.path);

		((PhotoLibraryStore) this.activity.state
				.getSerializable("ALBUM_INFO"))
				.scanLibrary(this.activity.getApplicationContext(),
						new AlbumLoadCallback(this, this.callback));
	}
}
