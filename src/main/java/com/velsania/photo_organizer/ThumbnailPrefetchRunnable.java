/*
 * Writes the given media entries to the media database through the scanner helper, reaching the
 * context through the owning AlbumOpenCallback; failures are ignored.
 */
package com.velsania.photo_organizer;

class ThumbnailPrefetchRunnable implements Runnable {
	private final MediaInfo mediaInfo;
	final AlbumOpenCallback host;

	ThumbnailPrefetchRunnable(final AlbumOpenCallback host, final MediaInfo mediaInfo) {
		this.host = host;
		this.mediaInfo = mediaInfo;
	}

	@Override
	public void run() {
		try {
			final MediaScanner helper = MainActivity.getDatabaseHelper(host.openTask.host.getApplicationContext());
			helper.saveEntries(MainActivity.openMediaDatabase(host.openTask.host.getApplicationContext()), mediaInfo);
		} catch (final Exception e) {
		}
	}
}
