/*
 * Creates a folder and registers it with the media store. A newly made folder gets a placeholder
 * image row pointing into it and a media scan, and DummyMediaScanListener then deletes that row
 * and fires the callback. If mkdirs fails, the callback fires at once. In both paths the callback
 * receives one null argument.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class DummyMediaFolderCreator implements Runnable {
	private final NativeFile directory;
	private final HandlerTask callback;
	
	final MediaListFragment parent;
	
	DummyMediaFolderCreator(MediaListFragment holder, NativeFile directory, HandlerTask callback) {
		parent = holder;
		
		this.directory = directory;
		this.callback = callback;
	}

	@Override
	public void run() {
		ContentResolver resolver;
		ContentValues values;
		if(directory.mkdirs()) {
			resolver = parent.getActivity().getContentResolver();
			values = new ContentValues();
			// DummyMediaScanListener rebuilds this exact string to find the row again, so the two
			// must stay identical.
			values.put(MediaStore.MediaColumns.DATA, directory.getAbsolutePath() + File.separator + "dummy.jpg");
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			MediaScannerConnection.scanFile(parent.getActivity().getApplicationContext(), new String[]{directory.getAbsolutePath()}, new String[]{"*/*"}, new DummyMediaScanListener(this, resolver, directory, callback));
		} else {
			callback.execute(callback.getHandler(), null);
		}
	}
}
