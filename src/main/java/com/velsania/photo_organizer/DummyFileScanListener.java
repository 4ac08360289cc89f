/*
 * Last step of the dummy-file sequence. When the media scanner finishes with the directory, this
 * removes the image row that was inserted before the scan, then runs the callback with null
 * params.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/* Photo Organizer */
class DummyFileScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final CreateDummyFileTask task;
	private final ContentResolver resolver;
	private final NativeFile directory;
	private final HandlerTask callback;

	DummyFileScanListener(CreateDummyFileTask task, ContentResolver resolver,
										  NativeFile directory, HandlerTask callback) {
		this.task = task;
		this.resolver = resolver;
		this.directory = directory;
		this.callback = callback;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// The path and uri reported by the scanner are ignored. The row is matched by the same
		// full path used at insert time, passed as a bound selection argument.
		this.resolver.delete(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + " = ?",
				new String[] { this.directory.getAbsolutePath()
						+ File.separator
						+ "dummy.jpg" });
		this.callback.execute(this.callback.getHandler(), (Object[]) null);
	}
}
