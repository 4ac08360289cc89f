/*
 * Writes the given MediaInfo to the media database through the parent scanner's saveEntries, on
 * whatever thread runs it. Exceptions are ignored, and nothing signals completion.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class MediaInfoRefreshTask implements Runnable {
	private final Context context;
	private final MediaInfo mediaInfo;
	
	final MediaScanner parent;
	
	MediaInfoRefreshTask(MediaScanner parent, Context context, MediaInfo mediaInfo) {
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
