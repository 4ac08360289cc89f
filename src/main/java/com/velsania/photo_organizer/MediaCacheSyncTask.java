/*
 * Reconciles the media_data table with the file system in passes over one database. Rows whose
 * file has vanished are deleted and their md5 thumbnails queued. Rows with an md5 and a live file
 * keep their thumbnail, which is regenerated if missing. Rows without an md5 are hashed, written
 * through putEntry and given a thumbnail. Queued thumbnails still unclaimed are deleted, then the
 * task starts another full scan or backs up the database, and it always fires the callback.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class MediaCacheSyncTask implements Runnable {
	private final Context context;
	private final HandlerTask callback;
	
	final MediaScanner parent;
	
	MediaCacheSyncTask(MediaScanner parent, HandlerTask callback, Context context) {
		this.parent = parent;
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	public void run() {
		SQLiteDatabase db;
		ArrayList<String> deletedThumbnails;
		int loop;
		
		try {
			db = MainActivity.openMediaDatabase(context);
			deletedThumbnails = new ArrayList<String>();
			Cursor cursor = null;
			try {
				// Scan deleted files
				cursor = db.query("media_data", new String[]{"path", "md5"}, null, null, null, null, null);
				cursor.moveToFirst();
				// The inner catch skips only one bad row. moveToNext sits outside it, so the loop
				// still advances past that row.
				for(loop = 0; loop <= cursor.getCount()-1; loop++) {
					try {
						File file = new File(cursor.getString(0));
						if(!file.exists()) {
							db.delete("media_data", "path =?", new String[]{cursor.getString(0)});
							// Do not delete thumbnail immediately, because it might be referred by other files.
							if(cursor.getString(1) != null) {
								// Example: rows A and B share md5 X and only A's file is gone.
								// X.jpg is queued here, then the next pass finds B alive and
								// unqueues it, so X.jpg survives.
								deletedThumbnails.add(MediaFiles.thumbnailDir + File.separator + cursor.getString(1) + ".jpg");
							}
						}
					} catch(Exception e) {
						// Do nothing
					}
					cursor.moveToNext();
				}
				cursor.close();
			} catch(Exception e) {
				// Do nothing
			} finally {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			cursor = null;
			try {
				// Checking for whether thumbnail was deleted, and create thumbnail if files are existing.
				cursor = db.query("media_data", new String[]{"path", "md5"}, "md5 is not null", null, null, null, "size asc");
				cursor.moveToFirst();
				for(loop = 0; loop <= cursor.getCount()-1; loop++) {
					try {
						File file = new File(cursor.getString(0));
						if(file.exists()) {
							File thumbnail = new File(MediaFiles.thumbnailDir + File.separator + cursor.getString(1) + ".jpg");
							// This is unqueued before the existence check, so a thumbnail still
							// referenced by a live file is kept even when it needs no
							// regeneration.
							deletedThumbnails.remove(MediaFiles.thumbnailDir + File.separator + cursor.getString(1) + ".jpg");
							if(!thumbnail.exists()) {
								MediaFiles.createThumbnailFile(context, cursor.getString(0), thumbnail.getAbsolutePath());
							}
						}
					} catch(Exception e) {
						// Do nothing
					}
					cursor.moveToNext();
				}
				cursor.close();
			} catch(Exception e) {
				// Do nothing
			} finally {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			
			cursor = null;
			try {
				// Checking for new files.
				cursor = db.query("media_data", new String[]{"path", "size", "time", "extra"}, "md5 is null", null, null, null, "size asc");
				cursor.moveToFirst();
				for(loop = 0; loop <= cursor.getCount()-1; loop++) {
					try {
						File file = new File(cursor.getString(0));
						if(file.exists()) {
							// A null info leaves the row without an md5, and the final check
							// answers that with another full scan.
							String [] info = MediaFiles.getMediaInfo(context, file);
							if(info != null) {
								String md5 = MediaFiles.computeMd5(context, file);
								// info[2] and info[3] must parse as longs. A NumberFormatException
								// is caught for this row alone and leaves it unhashed.
								parent.putEntry(db, info[0], md5, Long.parseLong(info[2]), Long.parseLong(info[3]), info[4]);
								deletedThumbnails.remove(MediaFiles.thumbnailDir + File.separator + md5 + ".jpg");
								if(!(new File(MediaFiles.thumbnailDir + File.separator + md5 + ".jpg")).exists()) {
									MediaFiles.createThumbnailFile(context, cursor.getString(0), MediaFiles.thumbnailDir + File.separator + md5 + ".jpg");
								}
							}
						}
					} catch(Exception e) {
						// Do nothing
					}
					cursor.moveToNext();
				}
				cursor.close();
			} catch(Exception e) {
				// Do nothing
			} finally {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			
			// This runs only after all three passes, so any thumbnail still referenced has already
			// left the queue.
			for(loop = 0; loop <= deletedThumbnails.size()-1; loop++) {
				try {
					(new NativeFile(deletedThumbnails.get(loop))).delete();
				} catch(Exception e) {
					// Do nothing
				}
			}
	
			boolean hasEntriesWithoutMd5 = false;
			cursor = null;
			try {
				// Only whether any row still lacks an md5 matters, so the result of moveToFirst is
				// the flag.
				cursor = db.query("media_data", new String[]{"path", "size", "time", "extra"}, "md5 is null", null, null, null, null);
				hasEntriesWithoutMd5 = cursor.moveToFirst();
			} catch(Exception e) {
				// Do nothing
			} finally {
				try {
					if(cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					// The flag is cleared before startFullScan is called, which may start
					// another scan.
					parent.backgroundTaskRunning = false;
					
					// Some entries still have no md5
					if(hasEntriesWithoutMd5) {
						parent.startFullScan(context, (HandlerTask) null);
					} else if(new File(context.getCacheDir().getAbsolutePath() + File.separator + "media.db").exists()) {
						parent.backupToCache(context, db);
					}
				} catch(Exception e) {
					// Do nothing
				}
			}
		} catch(Exception e) {
			// Do nothing
		} finally {
			try {
				// This runs even if opening the database or any pass threw, so the caller always
				// gets one completion call with a null argument.
				callback.execute(callback.getHandler(), null);
			} catch(Exception e) {
				// Do nothing
			}
		}
	}
}
