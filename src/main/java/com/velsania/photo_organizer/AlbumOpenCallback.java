/*
 * After a library scan finishes, builds the media list for one album and stores it in the
 * activity's state bundle so the viewer can open at a chosen file. It scans the album folder
 * through the media scanner, makes sure the opened file is in the list, applies the saved filter,
 * and starts a background write of the visible entries. The last step hands control to the
 * caller's HandlerTask.
 */
package com.velsania.photo_organizer;

import android.database.sqlite.SQLiteDatabase;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class AlbumOpenCallback implements BooleanListener {
	private final File albumDir;
	private final String parentPath;
	private final File mediaFile;
	private final HandlerTask callback;
	final OpenAlbumRunnable openTask;

	AlbumOpenCallback(final OpenAlbumRunnable openTask, final File albumDir, final String parentPath, final File mediaFile, final HandlerTask callback) {
		this.openTask = openTask;
		this.albumDir = albumDir;
		this.parentPath = parentPath;
		this.mediaFile = mediaFile;
		this.callback = callback;
	}

	@Override
	public void onValueChanged(final boolean isLoaded) {
		final MediaScanner helper = MainActivity.getDatabaseHelper(openTask.host.getApplicationContext());
		final SQLiteDatabase db = MainActivity.openMediaDatabase(openTask.host.getApplicationContext());
		final MediaInfo mediaInfo = helper.scanFolder(openTask.host.getApplicationContext(), db, (PhotoLibraryStore) ((MainActivity) openTask.host).state.getSerializable("ALBUM_INFO"), albumDir.getAbsolutePath(), 3, null);
		final int index = mediaInfo.indexOf((parentPath) + File.separator + mediaFile.getName());
		// Add the opened file when the scan did not include it
		if (index == -1) {
			final String[] mediaInfoValues = MediaFiles.getMediaInfo(openTask.host.getApplicationContext(), mediaFile);
			if (mediaInfoValues != null) {
				// Values 2 and 3 are parsed as longs; a non-numeric value throws
				// NumberFormatException out of this method.
				mediaInfo.add(mediaInfoValues[0], null, mediaInfoValues[1], Long.parseLong(mediaInfoValues[2]), Long.parseLong(mediaInfoValues[3]), mediaInfoValues[4], false);
			} else {
				mediaInfo.add(mediaFile.getAbsolutePath(), null, null, mediaFile.length(), MediaFiles.getDateTaken(openTask.host.getApplicationContext(), mediaFile), "0", false);
			}
		}
		// False only when both the video count and the total count are zero or less; for example 0
		// videos and 5 items still counts as visible.
		final boolean hasVisibleMedia = (mediaInfo.getVideoCount() <= 0 && mediaInfo.getTotalCount() <= 0) ? false : true;
		final int filter = AppPreferences.getFilter(openTask.host.getApplicationContext());
		if (mediaInfo.getFilterType() != filter) {
			mediaInfo.applyFilter(filter);
		}
		if (hasVisibleMedia) {
			final MediaInfo visibleList = mediaInfo.filterExisting(openTask.host.getApplicationContext());
			if (visibleList.getVisibleCount() > 0) {
				new Thread(new ThumbnailPrefetchRunnable(this, visibleList)).start();
			}
		}
		try {
			((MainActivity) openTask.host).state.putString("PARENT_PATH", albumDir.getAbsolutePath());
		} catch (final NullPointerException e) {
			((MainActivity) openTask.host).state.remove("PARENT_PATH");
		}
		((MainActivity) openTask.host).state.putSerializable("MEDIA_INFO", mediaInfo);
		((MainActivity) openTask.host).state.putInt("CURTRENT_POSITION", mediaInfo.indexOf((parentPath) + File.separator + mediaFile.getName()));
		// Runs last, once MEDIA_INFO and the position are in the bundle; that position is looked
		// up again after the add and the filter rather than reusing the earlier index.
		callback.execute(callback.getHandler(), (Object[]) null);
	}
}
