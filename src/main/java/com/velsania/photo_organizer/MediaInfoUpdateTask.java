/*
 * Opens the media database and passes it, with the given MediaInfo, to the scanner's saveEntries.
 * Any exception is ignored, and no callback reports completion to the caller.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class MediaInfoUpdateTask implements Runnable {
	private final Context context;
	private final MediaInfo mediaInfo;
	
	final MediaScanner parent;
	
	MediaInfoUpdateTask(MediaScanner parent, Context context, MediaInfo mediaInfo) {
		this.parent = parent;
		this.context = context;
		this.mediaInfo = mediaInfo;
	}
	
	@Override
	public void run() {
		SQLiteDatabase db;
		try {
			db = MainActivity.openMediaDatabase(context);
			parent.saveEntries(db, mediaInfo);
		} catch(Exception e) {
			// Do nothing
		}
	}
}
