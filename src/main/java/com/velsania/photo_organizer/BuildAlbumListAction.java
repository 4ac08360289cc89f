/*
 * Wraps the album-list build as a handler task. The constructor captures the fragment, token, wait
 * dialog and album store, and each execute call posts a new BuildAlbumListRunnable with its
 * arguments to the given handler.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.tasks.HandlerTask;

class BuildAlbumListAction extends HandlerTask {

	// Reference to the containing class
	final AlbumListFragment owner;

	// Targets
	private final ActiveToken token;
	private final PhotoLibraryStore albumInfo;
	private final UtilityDialogFragment waitDialog;

	/*package*/ BuildAlbumListAction(AlbumListFragment owner, Handler mHandler, ActiveToken token, UtilityDialogFragment waitDialog, PhotoLibraryStore albumInfo) {
		super(mHandler);
		this.owner = owner;
		this.token = token;
		this.waitDialog = waitDialog;
		this.albumInfo = albumInfo;
	}

	@Override
	public void execute(Handler mHandler, Object... args) {
		// A new runnable is built on each call, so every execution gets its own args array but
		// shares the captured token and store.
		mHandler.post(new BuildAlbumListRunnable(this, args, token, waitDialog, albumInfo));
	}

}
