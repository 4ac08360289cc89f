/*
 * Scans one album of one storage, hands the result on, then schedules the next album in a chain.
 * The scan runs only when albumPosition lies within the storage's directory list and the entry
 * there still matches albumPath, where a null entry matches ALL_OTHER_MEDIA. The resulting
 * MediaInfo is filtered and put into the shared Bundle. It is then queued in pageHelper or loaded
 * directly. If RELOADED_ALBUM_COUNT is present, the next step walks the RELOAD_ALBUM_POSITIONS
 * list built by AlbumCoverLoadTask. Otherwise loading continues while loadedCount is within the
 * directory list. When the chain ends, the storage is flagged in loadedFlags, which enables
 * AlbumCoverLoadTask's reload pass.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

class AlbumReloadTask implements Runnable {
	private final ActiveToken cancelToken;
	private final Handler handler;
	/**
	 * Shared per-position flags; true here means the latest scan of that album found no entries.
	 */
	private final boolean[] loadedInfo;
	private final int albumPosition;
	private final String albumPath;
	private final int storagePosition;
	private final Bundle state;
	private final Counter loadedCount;
	final AlbumListFragment fragment;
	private final PhotoLibraryStore mediaIndex;
	private final ArrayList storagePaths;

	AlbumReloadTask(AlbumListFragment albumListFragment,
			ActiveToken cancelToken, Bundle args, int albumPosition,
			String albumPath, PhotoLibraryStore mediaIndex,
			ArrayList storagePaths, int storagePosition, boolean[] loadedInfo,
			Handler handler, Counter loadedCount) {
		this.fragment = albumListFragment;
		this.cancelToken = cancelToken;
		this.state = args;
		this.albumPosition = albumPosition;
		this.albumPath = albumPath;
		this.mediaIndex = mediaIndex;
		this.storagePaths = storagePaths;
		this.storagePosition = storagePosition;
		this.loadedInfo = loadedInfo;
		this.handler = handler;
		this.loadedCount = loadedCount;
	}

	@Override
	public void run() {
		try {
			if (cancelToken.isActive() && AlbumListFragment.albumPaths.contains(cancelToken)) {
				// These keys go into the shared Bundle before it is handed to pageHelper or
				// loadAlbumByPath.
				state.putInt("TARGET_ALBUM_POSITION", albumPosition);
				state.putString("TARGET_ALBUM_PATH", albumPath);
				// A mismatch skips the scan, but the chaining step below still runs.
				if (albumPosition <= mediaIndex
						.getDirectoryItemNames(
								(String) storagePaths
										.get(storagePosition)).size() - 1
						&& (mediaIndex
								.getDirectoryItemNames(
										(String) storagePaths
												.get(storagePosition))
								.get(albumPosition) == null
								&& albumPath
										.equals("ALL_OTHER_MEDIA") || mediaIndex
								.getDirectoryItemNames(
										(String) storagePaths
												.get(storagePosition))
								.get(albumPosition) != null
								&& ((File) mediaIndex
										.getDirectoryItemNames(
												(String) storagePaths
														.get(storagePosition))
										.get(albumPosition)).getAbsolutePath()
										.equals(albumPath))
						&& albumPath != null) {
					// A null folder path is passed for the ALL_OTHER_MEDIA album.
					MediaInfo mediaInfo = MainActivity
							.getDatabaseHelper(this.fragment.getActivity())
							.scanFolder(
									this.fragment.getActivity(),
									MainActivity
											.openMediaDatabase(this.fragment
													.getActivity()),
									mediaIndex,
									!albumPath
											.equals("ALL_OTHER_MEDIA") ? albumPath
											: null, 3, cancelToken);
					// The stored filter preference is applied only when it differs from the filter
					// the MediaInfo already carries.
					int filterCount = AppPreferences
							.getFilter(this.fragment.getActivity());
					if (mediaInfo.getFilterType() != filterCount) {
						mediaInfo.applyFilter(filterCount);
					}
					state.putSerializable("TARGET_MEDIA_INFO", mediaInfo);
					// FLUG_CHECK tells AlbumCoverLoadTask whether to filter and resave this
					// MediaInfo.
					state.putBoolean("FLUG_CHECK",
							mediaInfo.getVideoCount() > 0
									|| mediaInfo.getTotalCount() > 0);
					// An album with entries is marked not loaded and queued in pageHelper; an
					// empty album is marked loaded and handled at once by loadAlbumByPath.
					loadedInfo[albumPosition] = !(mediaInfo.getTotalCount() > 0);
					if (mediaInfo.getTotalCount() > 0) {
						this.fragment.pageHelper.enqueue(handler, albumPath, state);
					} else {
						this.fragment.loadAlbumByPath(handler, state);
					}
				}
				if (cancelToken.isActive() && AlbumListFragment.albumPaths.contains(cancelToken)) {
					if (state.containsKey("RELOADED_ALBUM_COUNT")) {
						// Example: with a positions array of length 3, counts 0 and 1 schedule the
						// next entry with count+1, while count 2 fails 3 <= 2 and the storage is
						// flagged loaded.
						if (state
								.getInt("RELOADED_ALBUM_COUNT") + 1 <= state
								.getIntArray("RELOAD_ALBUM_POSITIONS").length - 1) {
							Bundle args = new Bundle();
							args.putSerializable("STATE_NOTIFIER", cancelToken);
							args.putSerializable("LOADED_ALBUM_COUNT",
									loadedCount);
							args.putBooleanArray("LOADED_INFO",
									loadedInfo);
							args.putIntArray(
									"RELOAD_ALBUM_POSITIONS",
									state.getIntArray("RELOAD_ALBUM_POSITIONS"));
							args.putStringArray(
									"RELOAD_ALBUM_PATHS",
									state.getStringArray("RELOAD_ALBUM_PATHS"));
							args.putInt(
									"RELOADED_ALBUM_COUNT",
									state.getInt("RELOADED_ALBUM_COUNT") + 1);
							args.putInt("STORAGE_POSITION",
									storagePosition);
							this.fragment.loadAlbum(handler, args);
						} else {
							this.fragment.loadedFlags.put(
									(String) storagePaths
											.get(storagePosition), Boolean.valueOf(true));
						}
					} else if (loadedCount.getCount() <= mediaIndex
							.getDirectoryItemNames(
									(String) storagePaths
											.get(storagePosition)).size() - 1) {
						Bundle args2 = new Bundle();
						args2.putSerializable("STATE_NOTIFIER", cancelToken);
						args2.putSerializable("LOADED_ALBUM_COUNT",
								loadedCount);
						args2.putBooleanArray("LOADED_INFO",
								loadedInfo);
						args2.putInt("STORAGE_POSITION",
								storagePosition);
						this.fragment.loadAlbum(handler, args2);
					} else {
						this.fragment.loadedFlags.put((String) storagePaths
								.get(storagePosition), Boolean.valueOf(true));
					}
				}
			}
		} catch (Exception ex) {
		}
	}
}
