/*
 * Opens a SQLite database in the app's cache directory at version 1, named media.db unless a file
 * name is given, and creates its media_data table on first open.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

class MediaDbHelper extends SQLiteOpenHelper {
	final MediaScanner parent;
	
	public MediaDbHelper(MediaScanner holder, Context context) {
		super(context, context.getCacheDir().getAbsolutePath() + File.separator + "media.db", null, 1);
		
		this.parent = holder;
	}
	
	public MediaDbHelper(MediaScanner holder, Context context, String fileName) {
		super(context, context.getCacheDir().getAbsolutePath() + File.separator + fileName, null, 1);
		
		this.parent = holder;
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// path identifies a row for deletes. md5 stays null until the file is hashed, and
		// MediaCacheSyncTask queries on that.
		db.execSQL("create table media_data( path text, md5 text, size text, time text, extra text );");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {
		
	}
}
