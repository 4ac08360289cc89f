/*
 * Creates a directory and gets it picked up by the media store. After mkdirs succeeds, an image
 * row whose "_data" points at "dummy.jpg" inside the directory is inserted and the directory is
 * media-scanned. DummyFileScanListener then deletes that row and runs the callback. If mkdirs
 * returns false, the callback runs at once instead.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/* Photo Organizer */
class CreateDummyFileTask implements Runnable {
	final MainActivity activity;
	private final NativeFile directory;
	private final HandlerTask callback;

	CreateDummyFileTask(MainActivity activity, NativeFile file, HandlerTask callback) {
		this.activity = activity;
		this.directory = file;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (this.directory.mkdirs()) {
			ContentResolver resolver = this.activity.getContentResolver();
			ContentValues values = new ContentValues();
			// Only the database row is created here; this code writes no file at that path.
			values.put("_data",
					this.directory.getAbsolutePath() + File.separator
							+ "dummy.jpg");
			resolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			MediaScannerConnection
					.scanFile(
							this.activity.getApplicationContext(),
							new String[] { this.directory.getAbsolutePath() },
							new String[] { "*/*" },
							new DummyFileScanListener(this, resolver,
									this.directory, this.callback));
		} else {
			// The cast passes a null array as the varargs, not an array holding one null element.
			this.callback.execute(this.callback.getHandler(), (Object[]) null);
		}
	}
}
