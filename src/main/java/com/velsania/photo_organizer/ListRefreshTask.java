/*
 * Refreshes album list rows on the handler's thread after AlbumCoverLoadTask has cached a cover.
 * When the load is complete, each storage's adapter refreshes its visible thumbnails and counts,
 * and a failure on one storage is skipped. Otherwise only the row for albumPath in one storage is
 * refreshed. Nothing runs once the token is inactive or no longer in albumPaths.
 */
package com.velsania.photo_organizer;

import android.widget.ListView;

import java.util.ArrayList;

class ListRefreshTask implements Runnable {
	private final ActiveToken cancelToken;
	private final boolean complete;
	private final int albumPosition;
	private final String albumPath;
	final AlbumCoverLoadTask task;
	/**
	 * Receives AlbumCoverLoadTask's storagePaths; albumPosition is that task's storagePosition, an
	 * index into this list rather than an album index.
	 */
	private final ArrayList albumPaths;

	ListRefreshTask(AlbumCoverLoadTask albumCoverLoadTask,ActiveToken cancelToken, boolean complete,ArrayList albumPaths,
			int albumPosition, String albumPath) {
		this.task = albumCoverLoadTask;
		this.cancelToken = cancelToken;
		this.complete = complete;
		this.albumPaths=albumPaths;
		this.albumPosition=albumPosition;
		this.albumPath=albumPath;
	}

	@Override
	public void run() {
		try {
			if (this.cancelToken.isActive()
					&& AlbumListFragment.albumPaths.contains(this.cancelToken)) {
				PhotoAlbumAdapter adapter;
				int internalStorageCount;
				if (this.complete) {
					for (internalStorageCount = 0; internalStorageCount <= albumPaths
									.size() - 1; internalStorageCount++) {
						try {
							adapter = (PhotoAlbumAdapter) ((ListView) this.task.fragment.albumViews
									.get(albumPaths.get(internalStorageCount)))
									.getAdapter();
							adapter.refreshVisibleThumbnails();
							adapter.refreshVisibleCounts();
						} catch (Exception ex) {
						}
					}
					return;
				}
				adapter = (PhotoAlbumAdapter) ((ListView) this.task.fragment.albumViews
						.get(albumPaths.get(albumPosition)))
						.getAdapter();
				adapter.refreshThumbnail(albumPath);
				adapter.refreshCount(albumPath);
			}
		} catch (Exception ex) {
		}
	}
}
