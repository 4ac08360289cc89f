/*
 * Deletes the files in the DCIM .thumbnails folder that pass ThumbnailFilenameFilter, then signals
 * the caller's HandlerTask.
 */
package com.velsania.photo_organizer;

import android.os.Environment;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class DeleteThumbnailsRunnable implements Runnable {
	private final HandlerTask callback;
	final MainActivity host;

	DeleteThumbnailsRunnable(final MainActivity host, final HandlerTask callback) {
		this.host = host;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			final File thumbDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + ".thumbnails");
			// listFiles returns null when the folder is missing or unreadable; the loop then
			// throws and the catch skips all deletion.
			final File[] files = thumbDir.listFiles(new ThumbnailFilenameFilter(this));
			for (int i = 0; i <= files.length - 1; i++) {
				MediaFiles.deleteFile(host.getApplicationContext(), files[i], null, false);
			}
		} catch (final Exception e) {
		}
		// Runs whether or not deletion failed.
		callback.execute(callback.getHandler(), (Object[]) null);
	}
}
