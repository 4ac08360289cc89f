/*
 * Finishes the work DummyMediaFolderCreator started once the media scan ends: it deletes the
 * placeholder image row, then fires the callback with one null argument.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class DummyMediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	private final ContentResolver resolver;
	private final NativeFile directory;
	private final HandlerTask callback;
	
	final DummyMediaFolderCreator task;
	
	DummyMediaScanListener(DummyMediaFolderCreator task, ContentResolver resolver, NativeFile directory, HandlerTask callback) {
		this.task = task;
		this.resolver = resolver;
		this.directory = directory;
		this.callback = callback;
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// The scan's path and uri go unused. The row is matched by rebuilding the DATA value the
		// creator inserted, so both strings must match character for character.
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", new String[]{directory.getAbsolutePath() + File.separator + "dummy.jpg"});
		callback.execute(callback.getHandler(), null);
	}	
}
