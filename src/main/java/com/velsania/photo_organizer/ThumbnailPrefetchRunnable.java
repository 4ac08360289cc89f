package com.velsania.photo_organizer;

/**
 * Saves the filtered media list to the database off the calling thread. Failures are swallowed.
 */
class ThumbnailPrefetchRunnable implements Runnable {
	private final MediaList mediaInfo;
	final AlbumOpenCallback host;

	ThumbnailPrefetchRunnable(final AlbumOpenCallback host, final MediaList mediaInfo) {
		this.host = host;
		this.mediaInfo = mediaInfo;
	}

	@Override
	public void run() {
		try {
			final MediaDatabase helper = MainActivity.getDatabaseHelper(host.openTask.host.getApplicationContext());
			helper.saveEntries(MainActivity.openMediaDatabase(host.openTask.host.getApplicationContext()), mediaInfo);
		} catch (final Exception e) {
		}
	}
}
