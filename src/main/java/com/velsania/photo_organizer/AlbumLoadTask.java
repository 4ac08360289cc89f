/*
 * Starts a fresh album scan: it cancels earlier loads and adds this load's token to the static
 * albumPaths list. If the home directories pass checkPathsEditable, it calls mediaIndex.startScan
 * with a ThumbnailDecodeCallback. When the check fails, the callback is executed on its own
 * handler with null params.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

class AlbumLoadTask implements Runnable {
	private final ActiveToken cancelToken;
	private final HandlerTask callback;
	final AlbumListFragment fragment;
	private final PhotoLibraryStore mediaIndex;

	AlbumLoadTask(AlbumListFragment fragment, ActiveToken cancelToken,
			PhotoLibraryStore mediaIndex, HandlerTask callback) {
		this.fragment = fragment;
		this.cancelToken = cancelToken;
		this.mediaIndex = mediaIndex;
		this.callback = callback;
	}

	@Override
	public void run() {
		fragment.cancelLoads();
		AlbumListFragment.albumPaths.add(cancelToken);
		if (this.fragment.checkPathsEditable(
				PhotoLibraryStore.getHomeDirectories(this.fragment.getActivity()))) {
			this.fragment.pageHelper.clear();
			// albumAdapters is cleared and refilled from pendingPaths, so it holds only the last
			// pass's per-album MediaInfo, which ThumbnailDecodeCallback uses for albums without a
			// cover file.
			AlbumListFragment.albumAdapters.clear();
			AlbumListFragment.albumAdapters
					.putAll(AlbumListFragment.pendingPaths);
			AlbumListFragment.pendingPaths.clear();
			mediaIndex.startScan(
					this.fragment.getActivity(),
					cancelToken,
					new ThumbnailDecodeCallback(
							this, callback, mediaIndex, cancelToken));
			return;
		}
		callback.execute(callback.getHandler(), (Object[]) null);
	}
}
