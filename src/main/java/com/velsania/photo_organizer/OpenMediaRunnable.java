/*
 * Opens a single file: builds a one-item media list for it, stores that list and its position in
 * the activity state, and then starts a library scan that signals the caller through
 * OpenMediaCallback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class OpenMediaRunnable implements Runnable {
	private final File file;
	private final HandlerTask callback;
	final MainActivity host;

	OpenMediaRunnable(final MainActivity host, final File file, final HandlerTask callback) {
		this.host = host;
		this.file = file;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			final MediaInfo mediaInfo = new MediaInfo();
			final String[] mediaInfoValues = MediaFiles.getMediaInfo(host.getApplicationContext(), file);
			if (mediaInfoValues != null) {
				// The last flag is true only for an image file whose metadata was read; videos and
				// the fallback entry get false.
				if (MediaFiles.isImageFile(file)) {
					mediaInfo.add(mediaInfoValues[0], null, mediaInfoValues[1], Long.parseLong(mediaInfoValues[2]), Long.parseLong(mediaInfoValues[3]), mediaInfoValues[4], true);
				} else {
					mediaInfo.add(mediaInfoValues[0], null, mediaInfoValues[1], Long.parseLong(mediaInfoValues[2]), Long.parseLong(mediaInfoValues[3]), mediaInfoValues[4], false);
				}
			} else {
				// Without metadata the entry uses the absolute path, the file size, the date taken
				// and "0".
				mediaInfo.add(file.getAbsolutePath(), null, null, file.length(), MediaFiles.getDateTaken(host.getApplicationContext(), file), "0", false);
			}
			// Filter 3 is applied first, then replaced by the saved filter when the two differ.
			mediaInfo.applyFilter(3);
			final int filter = AppPreferences.getFilter(host.getApplicationContext());
			if (mediaInfo.getFilterType() != filter) {
				mediaInfo.applyFilter(filter);
			}
			((MainActivity) host).state.putBoolean("SHOW_ALBUMLIST", false);
			((MainActivity) host).state.putBoolean("SHOW_THUMBNAIL", false);
			((MainActivity) host).state.putBoolean("SHOW_MEDIALIST", false);
			((MainActivity) host).state.putString("PARENT_PATH", null);
			((MainActivity) host).state.putSerializable("MEDIA_INFO", mediaInfo);
			((MainActivity) host).state.putInt("CURTRENT_POSITION", mediaInfo.indexOf(file.getAbsolutePath()));
			((MainActivity) host).state.putSerializable("ALBUM_INFO", new PhotoLibraryStore());
			((PhotoLibraryStore) ((MainActivity) host).state.getSerializable("ALBUM_INFO")).scanLibrary(host.getApplicationContext(), new OpenMediaCallback(this, callback));
		} catch (final Exception e) {
			// A non-numeric size or date makes Long.parseLong throw, which lands here and closes
			// the activity.
			host.finish();
		}
	}
}
