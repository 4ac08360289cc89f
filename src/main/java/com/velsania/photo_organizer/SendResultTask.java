/*
 * Looks up the main photo directory for the fragment's activity and passes it as the single param
 * to callback.execute on the callback's own handler.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

class SendResultTask implements Runnable {
	private final HandlerTask callback;
	final AlbumListFragment fragment;

	SendResultTask(AlbumListFragment albumListFragment, HandlerTask callback) {
		this.fragment = albumListFragment;
		this.callback = callback;
	}

	@Override
	public void run() {
		this.callback.execute(this.callback.getHandler(), PhotoLibraryStore
				.findMainPhotoDirectory(this.fragment.getActivity()));
	}
}
