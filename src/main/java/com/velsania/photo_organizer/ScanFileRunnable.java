/*
 * Deletes a file through MediaFiles. On success it asks the media scanner to rescan the path, so
 * ScanCompletedListener can remove the stale entry. On failure it posts a failure toast to the
 * callback's handler. In both cases the callback then runs with a null argument array.
 */
package com.velsania.photo_organizer;

import android.media.MediaScannerConnection;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class ScanFileRunnable implements Runnable {

	// Reference to the containing class
	final AlbumListFragment owner;

	// Targets
	private final File file;
	private final HandlerTask callback;

	/*package*/ ScanFileRunnable(AlbumListFragment owner, File file, HandlerTask callback) {
		this.owner = owner;
		this.file = file;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (MediaFiles.deleteFile(owner.getActivity(), file, null, false)) {
			try {
				best_effort_delete: {
					String path = file.getAbsolutePath();
					if (path == null) break best_effort_delete;
					MediaScannerConnection.scanFile(
						owner.getActivity().getApplicationContext(),
						new String[] { path }, null,
						new ScanCompletedListener(this));
				}
			} catch (Exception e) { }
		} else {
			callback.getHandler().post(new ShowFailureToastRunnable(this));
		}
		callback.execute(callback.getHandler(), null);
	}

}
