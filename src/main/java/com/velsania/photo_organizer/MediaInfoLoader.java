/*
 * Loads the fragment's media list on a worker thread and hands it to the callback. A MediaInfo
 * already in the arguments is reused. Otherwise the folder or the whole library is scanned, a
 * filtered copy is saved on another thread, and the filter preference is applied. A fresh scan
 * reaches the callback only if parentPath still matches the fragment's PARENT_PATH.
 */
package com.velsania.photo_organizer;

import android.database.sqlite.SQLiteDatabase;

import com.velsania.library.tasks.HandlerTask;

class MediaInfoLoader implements Runnable {

	private final String parentPath;
	private final HandlerTask callback;
	final PhotoListFragment fragment;
	
	MediaInfoLoader(final PhotoListFragment fragment, final String parentPath, final HandlerTask callback) {
		this.fragment = fragment;
		this.parentPath = parentPath;
		this.callback = callback;
	}

	public void run() {
		try {
			final int media_filter = AppPreferences.getFilter(fragment.getActivity());
			MediaInfo media_info;
			boolean update_cache = false;
			// The key must exist and hold a non-null value for reuse; reused data always goes to
			// the callback.
			if (fragment.getArguments().containsKey("MEDIA_INFO") && fragment.getArguments().getSerializable("MEDIA_INFO") != null) {
				media_info = (MediaInfo)fragment.getArguments().getSerializable("MEDIA_INFO");
				update_cache = true;
			} else {
				final MediaScanner scanner = MainActivity.getDatabaseHelper(fragment.getActivity());
				final SQLiteDatabase db = MainActivity.openMediaDatabase(fragment.getActivity());
				// SCAN_ALL picks a library-wide scan; otherwise only PARENT_PATH is scanned.
				if (fragment.getArguments().getBoolean("SCAN_ALL", false)) {
					media_info = scanner.scanAll(fragment.getActivity(), db, (PhotoLibraryStore)fragment.getArguments().getSerializable("ALBUM_INFO"), 3, null);
				} else {
					media_info = scanner.scanFolder(fragment.getActivity(), db, (PhotoLibraryStore)fragment.getArguments().getSerializable("ALBUM_INFO"), fragment.getArguments().getString("PARENT_PATH"), 3, null);
				}
				// Only non-empty scans are checked against existing files, and the saver thread
				// starts only if something stays visible. The saved copy is the filtered one,
				// while the unfiltered media_info continues here.
				if (media_info.getVideoCount() > 0 || media_info.getTotalCount() > 0) {
					final MediaInfo filtered_info = media_info.filterExisting(fragment.getActivity());
					if (filtered_info.getVisibleCount() > 0) {
						new Thread(new MediaInfoSaver(this, filtered_info)).start();
					}
				}
				if (media_info.getFilterType() != media_filter) {
					media_info.applyFilter(media_filter);
				}
				// Both paths equal or both null means the fragment still wants this folder;
				// otherwise nothing is stored and the callback is not called.
				if (parentPath != null && fragment.getArguments().getString("PARENT_PATH") != null && parentPath.equals(fragment.getArguments().getString("PARENT_PATH"))
					|| parentPath == null && fragment.getArguments().getString("PARENT_PATH") == null) {
					update_cache = true;
				}
				if (update_cache) {
					fragment.getArguments().putSerializable("MEDIA_INFO", media_info);
				}
			}
			if (update_cache) {
				// Reused lists skip the earlier filter check, so the current preference is applied
				// here before the callback.
				if (media_info.getFilterType() != media_filter) {
					media_info.applyFilter(media_filter);
				}
				callback.execute(callback.getHandler(), media_info);
			}
		} catch (NullPointerException e) {
			// Any NullPointerException during loading still ends in a callback, with an empty
			// MediaInfo.
			callback.execute(callback.getHandler(), new MediaInfo());
		}
	}

}
