/*
 * Runs on a background thread: looks up the main photo directory and passes the path, which may be
 * null, to the callback's handler.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

// マルチスレッド化
class ScanTask implements Runnable {
	final HomeDirectoryFragment fragment;
	private final HandlerTask mCallback;

	ScanTask(HomeDirectoryFragment f, HandlerTask callback) {
		fragment = f;
		mCallback = callback;
	}

	@Override
	public void run() {
		String path = PhotoLibraryStore.findMainPhotoDirectory(fragment.getActivity());
		mCallback.execute(mCallback.getHandler(), path);
	}
}
