/*
 * Keeps a media_data table of per-file details (path, md5, size, time, extra) in an in-memory
 * SQLite database, and uses it to build sorted MediaInfo lists for one folder or for all storage.
 * Rows are saved by copying them out to media.db in the app cache directory and loaded back from
 * it. openDatabase must run first, because it loads the media.db rows into the fresh in-memory
 * table; backupToCache writes them back out. Both scans resolve each wanted path in up to three
 * passes: cached rows whose size still matches the file, then MediaStore image and video rows,
 * then direct reads through MediaFiles. Each pass removes the paths it resolves from a shared
 * working list. The other methods keep rows in step with moves, renames, deletions and orientation
 * or time changes.
 */
package com.velsania.photo_organizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaScanner extends SQLiteOpenHelper {
	/**
	 * All five columns are text with no key or unique constraint. Numbers are stored as strings
	 * and read back with Long.parseLong, and putEntry deletes a path's rows before inserting so
	 * that it keeps one row per path.
	 */
	private final String createTableSql = "create table media_data( path text, md5 text, size text, time text, extra text );";
	/**
	 * Static, so it is shared by every instance. startFullScan sets it to stop a second sync
	 * thread from starting; nothing in this class clears it.
	 */
	static boolean backgroundTaskRunning = false;
	
	public MediaScanner(Context context) {
		// A null database name makes SQLiteOpenHelper open an in-memory database, so the table
		// starts empty on each open. Rows survive only through the media.db cache file that
		// mergeBackup reads and backupToCache writes.
		super(context, null, null, 1);
	}
	
	/**
	 * Strips leading half-width spaces and full-width ideographic spaces. null returns null and an
	 * empty string returns unchanged. For example, "  ab" has length 4; two blanks bring
	 * charLength to 2, and substring(2, 4) gives "ab".
	 */
	public static String trimLeading(String s) {
		String str = s;
		if (str == null) {
			str = null;
		} else if (str.length() == 0) {
		} else {
			char[] chars = str.toCharArray();
			
			int charLength = chars.length;
			// The loop test has no bound on i. An all-blank string stops through the break when
			// charLength reaches 0, which happens before i can run past the array.
			for (int i =0; chars[i] == ' ' || chars[i] == '　'; i++) {
				charLength -= 1;
				//もし全ての文字が空白文字の場合空文字を返す
				if (charLength == 0) {
					str = "";
					break;
				}
			}
			//もし文字列に空白文字以外の文字が含まれていたとき
			if (str != "") {
				// Skipped only for an all-blank input. The reference test above matches because
				// str was assigned the same interned "" literal it is compared against.
				str = str.substring(str.length() - charLength, str.length());
			}
		}
		return str;
	}
	
	/**
	 * Keeps only the text before the first newline, then strips trailing half-width and full-width
	 * spaces from it. null returns null and an empty string returns unchanged.
	 */
	public static String trimTrailing(String s) {
		String str = s;
		if (str == null) {
			str = null;
		} else if (str.length() == 0) {
		} else {
			// 改行以降を落とす
			if (str.indexOf("\n") != -1) {
				// "ab  \ncd" becomes "ab  " here. Input that starts with a newline becomes "" and
				// is returned by the check just below.
				str = str.substring(0, str.indexOf("\n"));
			}
			
			// 最初の行が空の場合
			if (str.length() == 0) {
				return str;
			}
			
			char[] chars = str.toCharArray();
			
			int charLength = chars.length;
			// Walks back from the last character. For "ab  ", two trailing blanks bring charLength
			// from 4 to 2, and substring(0, 2) gives "ab". An all-blank line ends through the
			// break.
			for (int i = chars.length - 1; chars[i] == ' ' || chars[i] == '　'; i--) {
				charLength -= 1;
				//もし全ての文字が空白文字の場合空文字を返す
				if (charLength == 0) {
					str = "";
					break;
				}
			}
			//もし文字列に空白文字以外の文字が含まれていたとき
			if (str != "") {
				str = str.substring(0, charLength);
			}
		}
		return str;
	}
	
	// ストレージルートまでの親フォルダーと各ストレージの DCIM から .nomedia を削除
	public static void removeNoMedia(Context context, File file) {
		// Storage roots end the upward walk, and the loop at the bottom clears the roots
		// themselves together with their DCIM folders.
		ArrayList<String> storageRoots = MediaFiles.getStoragePaths(context, true);
		try {
			String path = file.getAbsolutePath();
			// Deletes .nomedia in the given folder and in each parent in turn. For
			// /storage/emulated/0/Pictures/Trip under root /storage/emulated/0, it clears Trip and
			// Pictures, then stops when the path equals the root.
			while (path != null && storageRoots.contains(path) == false) {
				new NativeFile(path + File.separator + ".nomedia").delete();
				if (new File(path).getParent() != null && new File(path).getParent().endsWith(File.separator)) {
					// When the parent is the filesystem root, path becomes empty. An empty path
					// has no parent, so the following pass sets path to null and the walk ends.
					path = "";
				} else {
					path = new File(path).getParent();
				}
			}
		} catch (NullPointerException e) {
		}
		// The DCIM path relative to the primary external storage root, found by cutting the root
		// and one separator from the public DCIM path. For example, "/storage/emulated/0/DCIM"
		// gives "DCIM". The same relative path is then tried under every storage root.
		String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
		for (int i = 0; i <= storageRoots.size() - 1; i++) {
			new NativeFile(storageRoots.get(i) + File.separator + ".nomedia").delete();
			if (new File(storageRoots.get(i) + File.separator + dcimPath).exists() == true) {
				new NativeFile(storageRoots.get(i) + File.separator + dcimPath + File.separator + ".nomedia").delete();
			}
		}
	}
	
	/**
	 * Callers get the handle from getWritableDatabase; the value returned by mergeBackup is not
	 * used. Merging on each call copies the cache file rows into the table once more.
	 */
	public synchronized SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = super.getWritableDatabase();
		mergeBackup(context, db);
		return db;
	}
	
	/**
	 * Builds a map from path to a five-element array in column order. A failure at any point
	 * returns whatever had been collected by then, or an empty map.
	 */
	public static HashMap loadAllEntries(Context context) {
		HashMap<String, String[]> table = new HashMap<String, String[]>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = MainActivity.openMediaDatabase(context);
			// Only rows that have an md5 value are loaded.
			cursor = db.query("media_data", new String[] { "path", "md5", "size", "time", "extra" }, "not (md5 is null)", null, null, null, null);
			if (cursor.moveToFirst() == true) {
				for (int i = 0; i <= cursor.getCount() - 1; ++i) {
					String[] data = new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4) };
					// If one path has several rows, the row read last replaces the earlier ones in
					// the map.
					table.put(cursor.getString(0), data);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				// The cursor is still null if opening the database or running the query threw, so
				// the NullPointerException here is absorbed as well.
				cursor.close();
			} catch (Exception e) {
			}
		}
		return table;
	}
	
	/**
	 * Returns null if the file is null or missing. If no row exists, it returns an array of five
	 * nulls. If the row has no time, or its stored size differs from the file length, the row is
	 * rebuilt from the file.
	 */
	private String[] readEntry(Context context, SQLiteDatabase db, File file) {
		String[] result = null;
		if (file != null && file.exists() == true) {
			// With no matching row, this all-null array is what the caller receives.
			result = new String[5];
			Cursor cursor = db.query("media_data", new String[] { "path", "md5", "size", "time", "extra" }, "path=?", new String[] { file.getAbsolutePath() }, null, null, null);
			
			if (cursor.moveToFirst() == true) {
				result[0] = cursor.getString(0);
				result[1] = cursor.getString(1);
				result[2] = cursor.getString(2);
				result[3] = cursor.getString(3);
				result[4] = cursor.getString(4);
				
				// A null size skips the length comparison, so only a missing time forces a rebuild
				// in that case. A non-media file with a stale row makes the method return null.
				if (result[3] == null || (result[2] != null && Long.parseLong(result[2]) != file.length())) {
					// キャッシュ更新
					if (MediaFiles.isMedia(file) == true) {
						result = MediaFiles.getMediaInfo(context, file);
					} else {
						result = null;
					}
					if (result != null) {
						// getMediaInfo returns the same column order as the table: [0] path, [1]
						// md5, [2] size, [3] time, [4] extra.
						putEntry(db, result[0], result[1], Long.parseLong(result[2]), Long.parseLong(result[3]), result[4]);
					}
				}
			}
			cursor.close();
		}
		return result;
	}
	
	// エントリーがあるかを調べ、サイズが変わっていればエントリーを削除する
	private boolean isEntryValid(SQLiteDatabase db, String path) {
		// Returns true only when a row exists for path and its size is null or equals the current
		// file length. A size mismatch deletes every row for that path and returns false, so this
		// check also acts as a cleanup step before the updates that use it.
		boolean result = false;
		if (path != null) {
			Cursor cursor = db.query("media_data", new String[] { "size" }, "path=?", new String[] { path }, null, null, null);
			result = cursor.moveToFirst();
			if (result == true) {
				if (cursor.getString(0) != null && Long.parseLong(cursor.getString(0)) != new File(path).length()) {
					// A missing file has length 0, so its row is removed unless its stored size is
					// "0".
					db.delete("media_data", "path=?", new String[] { path });
					result = false;
				}
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Decodes the bitmap directly when fileName is null. Otherwise it reuses or creates a cached
	 * JPEG named after fileName in the thumbnail directory. It returns null if the source file is
	 * missing or decoding fails with a null pointer.
	 */
	public synchronized Bitmap loadThumbnail(Context context, String path, String fileName, boolean reduce) {
		Bitmap bitmap = null;
		boolean retry = false;
		try {
			if (new File(path).exists() == true) {
				// キャッシュを使用しない
				if (fileName == null) {
					bitmap = MediaFiles.loadThumbnail(context, path, (reduce == true) ? 10 : -1);
				} else {
					// The cache key is the caller's fileName; removeFromIndex deletes thumbnails
					// by the md5 column using this same naming scheme.
					String thumbnail = MediaFiles.thumbnailDir + File.separator + fileName + ".jpg";
					if (new File(thumbnail).exists() == true || MediaFiles.createThumbnailFile(context, path, thumbnail) == true) {
						try {
							bitmap = BitmapFactory.decodeFile(thumbnail);
						} catch (NullPointerException e) {
						} catch (OutOfMemoryError e) {
							retry = true;
						}
					}
					if (retry == true) {
						try {
							// wait needs this object's monitor, which the synchronized method
							// holds. It releases the monitor for 100 ms so other synchronized
							// calls can run before the retry.
							wait(100);
						} catch (InterruptedException e) {
						}
						// Each OutOfMemoryError repeats the whole load through a recursive call,
						// with no count on attempts.
						bitmap = loadThumbnail(context, path, fileName, reduce);
					}
				}
			}
		} catch (NullPointerException e) {
		}
		return bitmap;
	}
	
	/**
	 * Builds the list for one folder, or for everything outside library folders when folder is
	 * null. The three passes share mediaCollection, and a path leaves it as soon as a pass
	 * resolves it. Cached rows whose time could not be parsed are also queued for a background
	 * refresh.
	 */
	public MediaInfo scanFolder(final Context context, SQLiteDatabase db, PhotoLibraryStore libraryStore, String folder, int type, ActiveToken activeToken) {
		MediaInfo mediaList = new MediaInfo(type);
		
		// An inactive token at entry returns an empty, unsorted MediaInfo. Later checks of the
		// token stop the loops early, and whatever has been gathered by then is still sorted and
		// returned.
		if (activeToken == null || activeToken.isActive() == true) {
			int sort = PhotoLibraryStore.getSortOrder(context, folder);
			
			// 除外するディレクトリを集める
			ArrayList<String> excludePath = PhotoLibraryStore.getExcludeDirectories(context, true);
			
			ArrayList<String> mediaCollection = null;
			if (folder == null) {
				// 全てのアイテムを読み込む
				
				//	読み込む対象から除外するディレクトリを集める (/Android と DCIM/.thumbnails)
				final ArrayList<String> storagePaths = MediaFiles.getStoragePaths(context, true);
				
				for (int i = 0; i <= storagePaths.size() - 1; i++) {
					// These entries are lowercase because paths are matched after toLowerCase. The
					// exclusion list from preferences is compared the same way.
					excludePath.add((storagePaths.get(i) + File.separator + "Android").toLowerCase());
					excludePath.add((storagePaths.get(i) + File.separator + "DCIM" + File.separator + ".thumbnails").toLowerCase());
				}
				
				Cursor cursor = null;
				mediaCollection = new ArrayList<String>();
				ArrayList<String> excludeFolder = libraryStore.getPaths();
				
				// ライブラリー以下のフォルダーを除外するクエリー
				String selectionClause = null;
				String[] selectionArgs = null;
				if (excludeFolder.size() > 0) {
					selectionArgs = new String[excludeFolder.size()];
					// With library folders /a and /b, the clause is "(not ( _data like ? || '%'
					// ))and (not ( _data like ? || '%' ))" with arguments "/a/" and "/b/". This
					// drops anything beneath either folder. No library folders gives a null
					// selection, which matches every row.
					selectionArgs[0] = excludeFolder.get(0) + File.separator;
					selectionClause = "(not ( _data like ? || '%' ))";
					for (int i = 1; i <= excludeFolder.size() - 1; ++i) {
						selectionArgs[i] = excludeFolder.get(i) + File.separator;
						selectionClause += "and (not ( _data like ? || '%' ))";
					}
				}
				
				// メディアをMediaStoreから読み込む
				try {
					// A thrown IndexOutOfBoundsException leaves cursor null. The null check below
					// then skips the image loop, and the close further down throws into its own
					// catch.
					cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
				} catch (IndexOutOfBoundsException e) {
				}
				if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
					for (int i = 0; i <= cursor.getCount() - 1 && (activeToken == null || activeToken.isActive() == true); ++i) {
						String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
						if (path != null && new File(path).exists() == true) {
							// 除外フォルダーのファイルではないことを確認
							boolean isIncluded = true;
							for (int j = 0; j <= excludePath.size() - 1; ++j) {
								// A path is kept only if no excluded directory, followed by a
								// separator, is a case-insensitive prefix of it. Because the
								// separator is appended, /a/Android2 is not excluded by
								// /a/Android.
								isIncluded = isIncluded && (path.toLowerCase().startsWith(excludePath.get(j) + File.separator) == false);
							}
							if (isIncluded == true) {
								mediaCollection.add(path);
							}
						}
						cursor.moveToNext();
					}
				}
				try {
					cursor.close();
				} catch (Exception e) {
				}
				
				// Video の場合
				cursor = null;
				try {
					// Videos use the same library exclusion as images; the _data column name is
					// the same for both.
					cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
				} catch (IndexOutOfBoundsException e) {
				}
				if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
					for (int i = 0; i <= cursor.getCount() - 1 && (activeToken == null || activeToken.isActive() == true); ++i) {
						String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
						if (path != null && new File(path).exists() == true) {
							// 除外フォルダーのファイルではないことを確認
							boolean isIncluded = true;
							for (int j = 0; j <= excludePath.size() - 1; ++j) {
								isIncluded = isIncluded && (path.toLowerCase().startsWith(excludePath.get(j) + File.separator) == false);
							}
							if (isIncluded == true) {
								mediaCollection.add(path);
							}
						}
						cursor.moveToNext();
					}
				}
				try {
					cursor.close();
				} catch (Exception e) {
				}
			} else {
				// For a named folder, the working list is the set of paths the library item
				// reports, not a MediaStore query.
				mediaCollection = libraryStore.findItem(folder).getSubfolderPaths();
			}
			
			if ((activeToken == null || activeToken.isActive() == true) && mediaCollection != null) {
				MediaInfo mediaInfoRefreshList = new MediaInfo();
				Cursor cursor = null;
				// Paths whose cached row has a null md5. A MediaStore match for one of them is
				// flagged true when it is added below.
				ArrayList<String> mediaStoreList = new ArrayList<String>();	// MD5 が未登録のメディア
				
				if (folder != null) {
					// The trailing separator limits matches to entries beneath the folder. With
					// folder /a/b, the pattern is "/a/b/%", so /a/bc is left out.
					cursor = db.query("media_data", new String[] { "path", "md5", "size", "time", "extra" }, "path like ? || '%'", new String[] { folder + File.separator }, null, null, null);
				} else {
					// ライブラリー以下のフォルダーを除外するクエリー
					ArrayList<String>excludeFolder = libraryStore.getPaths();
					String selectionClause = null;
					String[] selectionArgs = null;
					if (excludeFolder.size() > 0) {
						selectionArgs = new String[excludeFolder.size()];
						selectionArgs[0] = excludeFolder.get(0) + File.separator;
						selectionClause = "(not ( path like ? || '%' ))";
						for (int i = 1; i <= excludeFolder.size() - 1; ++i) {
							selectionArgs[i] = excludeFolder.get(i) + File.separator;
							selectionClause += "and (not ( path like ? || '%' ))";
						}
					}
					// A null selection, when there are no library folders, reads every cached row.
					cursor = db.query("media_data", new String[] { "path", "md5", "size", "time", "extra" }, selectionClause, selectionArgs, null, null, null);
				}
				if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
					boolean isHidden = false;
					if (folder != null) {
						// For folders hidden from media rows without MD5 are not queued as
						// missing-MD5; they go to the size check like any other row.
						try {
							// A failure to determine hiding counts as not hidden. In a hidden
							// folder, a row without md5 that passes the size check is added with a
							// null md5 and flag true, and it never reaches the MediaStore pass.
							isHidden = MediaFiles.isPathHiddenFromMedia(context, folder);
						} catch (Exception e) {
							isHidden = false;
						}
					}
					// The loop also stops once every wanted path has been resolved.
					for (int i = 0; i <= cursor.getCount() - 1 && mediaCollection.size() > 0 && (activeToken == null || activeToken.isActive() == true); ++i) {
						// A null or non-numeric size throws NumberFormatException. The row is then
						// skipped and its path stays for the MediaStore or direct-read pass.
						try {
							// 現在のフォルダーのファイルが含まれる場合のみ情報を追加
							if (mediaCollection.contains(cursor.getString(0)) == true) {
								// An md5-less row is only recorded here and is not removed, so the
								// path still goes to MediaStore.
								if (cursor.getString(1) == null && isHidden == false) {
									// MD5 が未登録の場合
									mediaStoreList.add(cursor.getString(0));
								} else {
									// サイズが変更されていないかを調べる
									if (Long.parseLong(cursor.getString(2)) == new File(cursor.getString(0)).length()) {
										// A size change leaves the path in mediaCollection, so the
										// file is read again by a later pass.
										long time;
										try {
											time = Long.parseLong(cursor.getString(3));
										} catch (Exception e) {
											// An unparsable stored time is replaced from the file
											// and the row is queued in mediaInfoRefreshList. A
											// background task is started for that list after the
											// scan.
											time = MediaFiles.getDateTaken(context, new File(cursor.getString(0)));
											mediaInfoRefreshList.add(cursor.getString(0), null, cursor.getString(1), Long.parseLong(cursor.getString(2)), time, cursor.getString(4), true);
										}
										mediaList.add(cursor.getString(0), null, cursor.getString(1), Long.parseLong(cursor.getString(2)), time, cursor.getString(4), true);
										// Removing the path keeps it out of the MediaStore and
										// direct-read passes.
										mediaCollection.remove(cursor.getString(0));
									}
								}
							}
						} catch (NumberFormatException e) {
						}
						cursor.moveToNext();
					}
				}
				try {
					cursor.close();
				} catch (Exception e) {
				}
				
				// MediaStoreからメディア情報を読み込む
				if (mediaCollection.size() > 0) {
					// Runs only for paths the cache could not resolve. The MediaStore row id is
					// kept, and the md5 is left null.
					String[] selectionArgs = null;
					String selectionClause = null;
					if (folder != null) {
						// The same folder prefix as the cache query, applied to MediaStore's _data
						// column.
						selectionClause = "_data like ? || '%'";
						selectionArgs = new String[] { folder + File.separator };
					} else {
						// ライブラリー以下のフォルダーを除外するクエリー
						ArrayList<String>excludeFolder = libraryStore.getPaths();
						selectionClause = null;
						selectionArgs = null;
						if (excludeFolder.size() > 0) {
							selectionArgs = new String[excludeFolder.size()];
							selectionArgs[0] = excludeFolder.get(0) + File.separator;
							selectionClause = "(not ( _data like ? || '%' ))";
							for (int i = 1; i <= excludeFolder.size() - 1; ++i) {
								selectionArgs[i] = excludeFolder.get(i) + File.separator;
								selectionClause += "and (not ( _data like ? || '%' ))";
							}
						}
					}
					
					cursor = null;
					try {
						cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
					} catch (IndexOutOfBoundsException e) {
					}
					if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
						for (int i = 0; i <= cursor.getCount() - 1 && mediaCollection.size() > 0 && (activeToken == null || activeToken.isActive() == true); ++i) {
							long size;
							String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
							try {
								// A missing or unparsable SIZE falls back to the file length,
								// which makes the size check below pass.
								size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
							} catch (Exception e) {
								size = new File(path).length();
							}
							if (path != null && new File(path).exists() == true) {
								if (mediaCollection.contains(path) == true) {
									// サイズが変更されていない事を確認
									if (size == new File(path).length()) {
										// A path is accepted only when MediaStore's size agrees
										// with the file on disk. Otherwise it is left for the
										// direct read.
										String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
										long time;
										try {
											// DATE_TAKEN is milliseconds since the epoch. If it is
											// missing, the date is taken from the file through
											// MediaFiles.
											time = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));
										} catch (Exception e) {
											time = MediaFiles.getDateTaken(context, new File(path));
										}
										
										String desc = "0";
										try {
											// The image orientation goes into the description
											// field as a whole number string. It stays "0" when
											// the column is absent or not numeric.
											desc = String.valueOf(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))));
										} catch (Exception e) {
										}
										
										boolean isMd5Missing = false;
										try {
											// True when the cache holds an md5-less row for this
											// path.
											isMd5Missing = mediaStoreList.contains(path);
										} catch (Exception e) {
										}
										
										// The md5 slot is null because MediaStore supplies none;
										// the id comes from MediaStore's _ID column.
										mediaList.add(path, id, null, size, time, desc, isMd5Missing);
										mediaCollection.remove(path);
									}
								}
							}
							cursor.moveToNext();
						}
					}
					try {
						cursor.close();
					} catch (Exception e) {
					}
					
					// Video の場合
					cursor = null;
					try {
						// Videos reuse the selection built for images. They have no orientation
						// here, so their description is always "0".
						cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
					} catch (IndexOutOfBoundsException e) {
					}
					if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
						for (int i = 0; i <= cursor.getCount() - 1 && mediaCollection.size() > 0 && (activeToken == null || activeToken.isActive() == true); ++i) {
							long size;
							String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
							try {
								size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
							} catch (Exception e) {
								size = new File(path).length();
							}
							if (path != null && new File(path).exists() == true) {
								if (mediaCollection.contains(path) == true) {
									// サイズが変更されていない事を確認
									if (size == new File(path).length()) {
										String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
										long time;
										try {
											time = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN)));
										} catch (Exception e) {
											time = MediaFiles.getDateTaken(context, new File(path));
										}
										boolean isMd5Missing = false;
										try {
											isMd5Missing = mediaStoreList.contains(path);
										} catch (Exception e) {
										}
										mediaList.add(path, id, null, size, time, "0", isMd5Missing);
										mediaCollection.remove(path);
									}
								}
							}
							cursor.moveToNext();
						}
					}
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
				
				// Paths left after both passes are read straight from the file with
				// MediaFiles.getMediaInfo. None of these entries carries a MediaStore id.
				for (int i = 0; i <= mediaCollection.size() - 1 && (activeToken == null || activeToken.isActive() == true); ++i) {
					String[] mediaInfo = MediaFiles.getMediaInfo(context, new File(mediaCollection.get(i)));
					if (mediaInfo != null) {
						mediaList.add(mediaInfo[0], null, mediaInfo[1], Long.parseLong(mediaInfo[2]), Long.parseLong(mediaInfo[3]), mediaInfo[4], false);
					} else {
						// When getMediaInfo returns null, the entry is built from the file length
						// and MediaFiles.getDateTaken, with description "0" and no md5.
						mediaList.add(mediaCollection.get(i), null, null, new File(mediaCollection.get(i)).length(), MediaFiles.getDateTaken(context, new File(mediaCollection.get(i))), "0", false);
					}
				}
				
				if (mediaInfoRefreshList.getVisibleCount() > 0) {
					// Only rows whose stored time was unparsable are refreshed. The refresh runs
					// on its own thread, so the scan returns without waiting.
					new Thread(new MediaInfoRefreshTask(this, context, mediaInfoRefreshList)).start();
				}
			}
			// The sort order is the one read for this folder at the start.
			mediaList.sort(context, sort);
		}
		
		return mediaList;
	}
	
	/**
	 * Like scanFolder with no folder, except that the wanted paths come from walking each storage
	 * root on disk instead of from MediaStore. Library folders are excluded through excludePath,
	 * and every md5-less cached row is deferred to MediaStore with no hidden-folder test.
	 */
	public MediaInfo scanAll(final Context context, SQLiteDatabase db, PhotoLibraryStore libraryStore, int type, ActiveToken activeToken) {
		MediaInfo mediaList = new MediaInfo(type);
		
		if (activeToken == null || activeToken.isActive() == true) {
			int sort = PhotoLibraryStore.getSortOrder(context, null);
			
			// 除外するのフォルダーのパス等
			ArrayList<String> excludePath = PhotoLibraryStore.getExcludeDirectories(context, true);
			
			ArrayList<String> mediaCollection = null;
			// 全てのアイテムを読み込む

			// ライブラリーのフォルダーを読み込む対象から除外する
			ArrayList<String> excludeFolder = libraryStore.getPaths();
			for (int i = 0; i <= excludeFolder.size() - 1; ++i) {
				// Library folders are lowercased and added to excludePath, so the disk walk skips
				// them.
				excludePath.add(excludeFolder.get(i).toLowerCase());
			}
			final ArrayList<String> storagePaths = MediaFiles.getStoragePaths(context, true);
			
			mediaCollection = new ArrayList<String>();
			
			// 各ストレージルートからメディアファイルを集める
			for (int i = 0; i <= storagePaths.size() - 1; i++) {
				// MediaFiles.listMediaFiles receives the sort order and the exclusion list;
				// results from every root are concatenated into one list.
				ArrayList<File> tmp = MediaFiles.listMediaFiles(context, new File(storagePaths.get(i)), true, sort, excludePath);
				for (int x = 0; x <= tmp.size() - 1; x++) {
					mediaCollection.add(tmp.get(x).getAbsolutePath());
				}
			}
			
			if ((activeToken == null || activeToken.isActive() == true) && mediaCollection != null) {
				MediaInfo mediaInfoRefreshList = new MediaInfo();
				
				Cursor cursor = null;
				ArrayList<String> mediaStoreList = new ArrayList<String>();	// MD5 が未登録のメディア
				
				// ライブラリー以下のフォルダーを除外するクエリー
				String selectionClause = null;
				String[] selectionArgs = null;
				if (excludeFolder.size() > 0) {
					selectionArgs = new String[excludeFolder.size()];
					selectionArgs[0] = excludeFolder.get(0) + File.separator;
					selectionClause = "(not ( path like ? || '%' ))";
					for (int i = 1; i <= excludeFolder.size() - 1; ++i) {
						selectionArgs[i] = excludeFolder.get(i) + File.separator;
						selectionClause += "and (not ( path like ? || '%' ))";
					}
				}
				
				// The same library exclusion as the MediaStore queries, applied to the cache's
				// path column.
				cursor = db.query("media_data", new String[] { "path", "md5", "size", "time", "extra" }, selectionClause, selectionArgs, null, null, null);
				
				if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
					for (int i = 0; i <= cursor.getCount() - 1 && mediaCollection.size() > 0 && (activeToken == null || activeToken.isActive() == true); ++i) {
						try {
							// 現在のフォルダーのファイルが含まれる場合のみ情報を追加
							if (mediaCollection.contains(cursor.getString(0)) == true) {
								// Unlike scanFolder, a null md5 always defers the path to
								// MediaStore.
								if (cursor.getString(1) == null) {
									// MD5 が未登録の場合
									mediaStoreList.add(cursor.getString(0));
								} else {
									// サイズが変更されていないかを調べる
									if (Long.parseLong(cursor.getString(2)) == new File(cursor.getString(0)).length()) {
										long time;
										try {
											time = Long.parseLong(cursor.getString(3));
										} catch (Exception e) {
											time = MediaFiles.getDateTaken(context, new File(cursor.getString(0)));
											mediaInfoRefreshList.add(cursor.getString(0), null, cursor.getString(1), Long.parseLong(cursor.getString(2)), time, cursor.getString(4), true);
										}
										mediaList.add(cursor.getString(0), null, cursor.getString(1), Long.parseLong(cursor.getString(2)), time, cursor.getString(4), true);
										mediaCollection.remove(cursor.getString(0));
									}
								}
							}
						} catch (NumberFormatException e) {
						}
						cursor.moveToNext();
					}
				}
				try {
					cursor.close();
				} catch (Exception e) {
				}
				
				// MediaStoreからメディア情報を読み込む
				if (mediaCollection.size() > 0) {
					// ライブラリー以下のフォルダーを除外するクエリー
					selectionClause = null;
					// The clause is rebuilt for MediaStore's _data column, because the cache query
					// above used path.
					selectionArgs = null;
					if (excludeFolder.size() > 0) {
						selectionArgs = new String[excludeFolder.size()];
						selectionArgs[0] = excludeFolder.get(0) + File.separator;
						selectionClause = "(not ( _data like ? || '%' ))";
						for (int i = 1; i <= excludeFolder.size() - 1; ++i) {
							selectionArgs[i] = excludeFolder.get(i) + File.separator;
							selectionClause += "and (not ( _data like ? || '%' ))";
						}
					}
				
					cursor = null;
					try {
						cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
					} catch (IndexOutOfBoundsException e) {
					}
					if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
						for (int i = 0; i <= cursor.getCount() - 1 && mediaCollection.size() > 0 && (activeToken == null || activeToken.isActive() == true); ++i) {
							long size;
							String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
							try {
								size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
							} catch (Exception e) {
								size = new File(path).length();
							}
							if (path != null && new File(path).exists() == true) {
								if (mediaCollection.contains(path) == true) {
									// サイズが変更されていない事を確認
									if (size == new File(path).length()) {
										String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
										long time;
										try {
											time = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));
										} catch (Exception e) {
											time = MediaFiles.getDateTaken(context, new File(path));
										}
										
										String desc = "0";
										try {
											desc = String.valueOf(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))));
										} catch (Exception e) {
										}
										
										boolean isMd5Missing = false;
										try {
											isMd5Missing = mediaStoreList.contains(path);
										} catch (Exception e) {
										}
										
										mediaList.add(path, id, null, size, time, desc, isMd5Missing);
										mediaCollection.remove(path);
									}
								}
							}
							cursor.moveToNext();
						}
					}
					try {
						cursor.close();
					} catch (Exception e) {
					}
					
					// Video の場合
					cursor = null;
					try {
						cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
					} catch (IndexOutOfBoundsException e) {
					}
					if (cursor != null && cursor.moveToFirst() == true && (activeToken == null || activeToken.isActive() == true)) {
						for (int i = 0; i <= cursor.getCount() - 1 && mediaCollection.size() > 0 && (activeToken == null || activeToken.isActive() == true); ++i) {
							long size;
							String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
							try {
								size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
							} catch (Exception e) {
								size = new File(path).length();
							}
							if (path != null && new File(path).exists() == true) {
								if (mediaCollection.contains(path) == true) {
									// サイズが変更されていない事を確認
									if (size == new File(path).length()) {
										String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
										long time;
										try {
											time = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN)));
										} catch (Exception e) {
											time = MediaFiles.getDateTaken(context, new File(path));
										}
										boolean isMd5Missing = false;
										try {
											isMd5Missing = mediaStoreList.contains(path);
										} catch (Exception e) {
										}
										mediaList.add(path, id, null, size, time, "0", isMd5Missing);
										mediaCollection.remove(path);
									}
								}
							}
							cursor.moveToNext();
						}
					}
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
				
				// Leftover paths are read straight from the files, as in scanFolder.
				for (int i = 0; i <= mediaCollection.size() - 1 && (activeToken == null || activeToken.isActive() == true); ++i) {
					String[] mediaInfo = MediaFiles.getMediaInfo(context, new File(mediaCollection.get(i)));
					if (mediaInfo != null) {
						mediaList.add(mediaInfo[0], null, mediaInfo[1], Long.parseLong(mediaInfo[2]), Long.parseLong(mediaInfo[3]), mediaInfo[4], false);
					} else {
						mediaList.add(mediaCollection.get(i), null, null, new File(mediaCollection.get(i)).length(), MediaFiles.getDateTaken(context, new File(mediaCollection.get(i))), "0", false);
					}
				}
				
				if (mediaInfoRefreshList.getVisibleCount() > 0) {
					// The rows with unparsable times are handed to MediaInfoUpdateTask here,
					// whereas scanFolder uses MediaInfoRefreshTask.
					new Thread(new MediaInfoUpdateTask(this, context, mediaInfoRefreshList)).start();
				}
			}
			mediaList.sort(context, sort);
		}
		
		return mediaList;
	}
	
	/**
	 * Writes the new orientation through MediaFiles first. If a current row exists, the row is
	 * then replaced by one that has no md5, the current file size, the old time and the
	 * orientation in degrees.
	 */
	public void setOrientation(Context context, SQLiteDatabase db, File file, int newValue) {
		MediaFiles.setOrientation(context, file, newValue);
		
		if (db != null && isEntryValid(db, file.getAbsolutePath()) == true) {
			String[] entry = readEntry(context, db, file);
			try {
				// For example, a value that orientationToDegrees maps to 90.0 is stored as "90".
				entry[4] = String.valueOf((int) MediaFiles.orientationToDegrees(newValue));
				// Removal runs before putEntry, so the thumbnail named by the old md5 is deleted.
				// A failure while parsing the old time after this point leaves the path with no
				// row.
				removePathFromIndex(context, db, file.getAbsolutePath());
				putEntry(db, file.getAbsolutePath(), null, file.length(), Long.parseLong(entry[3]), String.valueOf((int) MediaFiles.orientationToDegrees(newValue)));
			} catch (Exception e) {
			}
		}
	}
	
	// フォルダーに含まれる全てのエントリー、またはファイルのエントリーとサムネイルを削除
	public void removeFromIndex(Context context, SQLiteDatabase db, File file) {
		// Covers a readable directory. The md5 values are read before the rows are deleted,
		// because the thumbnail deletion needs them; any null md5 entries are passed on as they
		// are.
		if (file.isFile() == false && file.listFiles() != null) {
			// サムネイルを消すため、先にMD5の一覧を作成
			String[] md5 = null;
			// Prefix match on the directory plus a separator, so a sibling such as /a/bc is
			// untouched when removing /a/b.
			Cursor cursor = db.query("media_data", new String[] { "md5" }, "path like ? || '%'", new String[] { file.getAbsolutePath() + File.separator }, null, null, null);
			md5 = new String[cursor.getCount()];
			if (cursor.moveToFirst() == true) {
				for (int i = 0; i <= cursor.getCount() - 1; ++i) {
					md5[i] = cursor.getString(0);
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			// DBエントリーを削除
			db.delete("media_data", "path like ? || '%'", new String[] { file.getAbsolutePath() + File.separator });
			
			// サムネイルの削除
			new Thread(new DeletePhotosTask(this, md5)).start();
		} else {
			try {
				// For a missing file readEntry returns null and the thumbnail step throws. The
				// finally block still deletes the row.
				String[] entry = readEntry(context, db, file);
				
				// サムネイルの削除
				new NativeFile(MediaFiles.thumbnailDir + File.separator + entry[1] + ".jpg").delete();
			} catch (Exception e) {
			} finally {
				// DBエントリーを削除
				db.delete("media_data", "path=?", new String[] { file.getAbsolutePath() });
			}
		}
	}
	
	/**
	 * Creates tmp.db in the cache directory, copies every row into it through an attached
	 * database, then copies tmp.db byte for byte over media.db. It returns false on any failure,
	 * and tmp.db is deleted only after a successful copy.
	 */
	public synchronized boolean backupToCache(Context context, SQLiteDatabase db) {
		boolean result = false;
		try {
			// Opening and closing the helper's database before the attach lets the INSERT below
			// find db_file.media_data. If that table is absent, the insert throws and the method
			// returns false.
			MediaDbHelper helper = new MediaDbHelper(this, context, "tmp.db");
			helper.getWritableDatabase();
			helper.close();
			
			// The path is joined into the SQL text, so a cache path containing a single quote
			// would break the statement.
			db.execSQL("attach database '" + context.getCacheDir().getAbsolutePath() + File.separator + "tmp.db" + "' as db_file");
			db.beginTransaction();
			try {
				db.execSQL("INSERT OR REPLACE INTO db_file.media_data SELECT * FROM media_data");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// Detaching in finally frees the db_file alias even when the insert fails, so a
				// later attach under the same name can succeed.
				db.execSQL("detach database db_file");
			}
			
			result = true;
		} catch (Exception e) {
			result = false;
		}
		
		if (result == true) {
			// テンポラリーキャッシュファイルをメインキャッシュへコピーする
			try {
				FileInputStream in = new FileInputStream(new File(context.getCacheDir().getAbsolutePath() + File.separator + "tmp.db"));
				FileOutputStream out = new FileOutputStream(new File(context.getCacheDir().getAbsolutePath() + File.separator + "media.db"));
				
				int writtenLength = 0;
				byte[] b = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1.
				while ((writtenLength = in.read(b, 0, b.length)) >= 0) {
					out.write(b, 0, writtenLength);
				}
				in.close();
				out.flush();
				out.close();
			} catch (Exception e) {
				result = false;
				// A half-written media.db is removed, so the next mergeBackup does not load
				// partial data.
				new File(context.getCacheDir().getAbsolutePath() + File.separator + "media.db").delete();
			}
		}
		if (result == true) {
			// On failure, the leftover tmp.db is removed by the next mergeBackup.
			new File(context.getCacheDir().getAbsolutePath() + File.separator + "tmp.db").delete();
		}
		
		return result;
	}
	
	@Override
	public synchronized void close() {
		// Synchronized like openDatabase and backupToCache, so closing cannot interleave with
		// those calls on the same helper.
		super.close();
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Both getters return the writable handle, so readers see the same in-memory database that
		// openDatabase filled.
		return getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs on each fresh open, because the in-memory database never keeps the table between
		// opens.
		db.execSQL(createTableSql);
	}
	
	/**
	 * A fresh in-memory database at version 1 goes through onCreate, so this hook is not reached
	 * with the current constructor.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Writes every entry still visible after the filter into the table, replacing any existing row
	 * per path. Entries whose file no longer exists are skipped by putEntry.
	 */
	public void saveEntries(SQLiteDatabase db, MediaInfo mediaList) {
		// Filter 7 changes which entries are visible on the caller's MediaInfo, and it stays
		// applied after this call returns.
		mediaList.applyFilter(7);
		int count = mediaList.getVisibleCount();
		for (int i = 0; i <= count - 1; ++i) {
			// Each entry's caption is written to the md5 column.
			putEntry(db, mediaList.getPath(i), mediaList.getCaption(i), mediaList.getSize(i), mediaList.getDate(i), mediaList.getDescription(i));
		}
	}
	
	/**
	 * Rewrites the paths of all rows under srcDirectory so they point under dstDirectory, keeping
	 * each file's relative path. All updates share one transaction.
	 */
	public void moveEntries(SQLiteDatabase db, File srcDirectory, File dstDirectory) {
		// The destination must be a directory or at least return a listing.
		if (srcDirectory != null && dstDirectory != null && (dstDirectory.isDirectory() == true || dstDirectory.list() != null)) {
			ArrayList<String> srcPath = new ArrayList<String>();
			ArrayList<String> dstPath = new ArrayList<String>();
			Cursor cursor = db.query("media_data", new String[] { "path" }, "path like ? || '%'", new String[] { srcDirectory.getAbsolutePath() + File.separator }, null, null, null);
			if (cursor.moveToFirst() == true) {
				for (int i = 0; i <= cursor.getCount() - 1; ++i) {
					srcPath.add(cursor.getString(0));
					// With src /a/b and row /a/b/c/d.jpg, the relative part starts after the src
					// length plus one separator, giving "c/d.jpg", so the row becomes /x/c/d.jpg
					// under destination /x.
					dstPath.add(dstDirectory.getAbsolutePath() + File.separator + cursor.getString(0).substring(srcDirectory.getAbsolutePath().length() + 1));
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			SQLiteStatement sqlStatement = db.compileStatement("update media_data set path=? where path=?;");
			db.beginTransaction();
			try {
				for (int i = 0; i <= srcPath.size() - 1; i++) {
					sqlStatement.bindString(1, dstPath.get(i));
					sqlStatement.bindString(2, srcPath.get(i));
					// executeInsert is used only to run the compiled UPDATE, and its return value
					// is ignored.
					sqlStatement.executeInsert();
				}
				sqlStatement.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Updates row paths pair by pair in one transaction. dstFile is indexed by the same i as
	 * srcFile, so it must have at least as many elements.
	 */
	public void renameEntries(SQLiteDatabase db, File[] srcFile, File[] dstFile) {
		if (srcFile != null && dstFile != null) {
			SQLiteStatement sqlStatement = db.compileStatement("update media_data set path=? where path=?;");
			db.beginTransaction();
			try {
				for (int i = 0; i <= srcFile.length - 1; i++) {
					// Null pairs, and pairs whose destination does not exist yet, are skipped,
					// leaving those rows at their old path.
					if (srcFile[i] != null && dstFile[i] != null) {
						if (dstFile[i].exists() == true) {
							sqlStatement.bindString(1, dstFile[i].getAbsolutePath());
							sqlStatement.bindString(2, srcFile[i].getAbsolutePath());
							sqlStatement.executeInsert();
						}
					}
				}
				sqlStatement.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Loads media.db rows into the in-memory table. Any stale tmp.db from an unfinished backup is
	 * removed first. If the merge fails, media.db is deleted and a writable handle is fetched
	 * again, so the table simply starts from whatever it already held.
	 */
	private synchronized SQLiteDatabase mergeBackup(Context context, SQLiteDatabase db) {
		// 古いテンポラリーファイルを削除
		new File(context.getCacheDir().getAbsolutePath() + File.separator + "tmp.db").delete();
		SQLiteDatabase result = null;
		try {
			// インターナルキャッシュの初期化
			MediaDbHelper helper = new MediaDbHelper(this, context);
			// Opening and closing the helper before the attach lets the INSERT below find
			// db_file.media_data. If it is missing, the exception path drops media.db.
			helper.getWritableDatabase();
			helper.close();
			
			// キャッシュファイルの内容をデータベースに統合する
			db.execSQL("attach database '" + context.getCacheDir().getAbsolutePath() + File.separator + "media.db" + "' as db_file");
			// The transaction makes the import all-or-nothing, and detach in finally frees the
			// alias even when the insert fails.
			db.beginTransaction();
			try {
				// With no unique key in the table, REPLACE never finds a conflict, so every cached
				// row is inserted as a new row.
				db.execSQL("INSERT OR REPLACE INTO media_data SELECT * FROM db_file.media_data");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.execSQL("detach database db_file");
			}
			result = db;
		} catch (Exception e) {
			// 取り込みに失敗した場合、キャッシュファイルを削除してデータベースを読み込み直す
			new File(context.getCacheDir().getAbsolutePath() + File.separator + "media.db").delete();
			// The same cached handle is returned because the helper keeps one open database.
			result = super.getWritableDatabase();
		}
		
		return result;
	}
	
	/**
	 * Moves a row to a new path only when the new file exists and the old row is current.
	 * isEntryValid deletes the old row if its size no longer matches the file at oldPath.
	 */
	public void updatePath(SQLiteDatabase db, String oldPath, String newPath) {
		File dstFile = new File(newPath);
		// new File never returns null, so the checks that matter here are the existence test and
		// isEntryValid.
		if (dstFile != null && dstFile.exists() == true && isEntryValid(db, oldPath) == true) {
			ContentValues cv = new ContentValues();
			cv.put("path", dstFile.getAbsolutePath());
			db.update("media_data", cv, "path=?", new String[] { oldPath });
		}
	}
	
	/**
	 * Sets the stored time as a decimal string, but only for an existing file whose row passes
	 * isEntryValid.
	 */
	public void updateTime(SQLiteDatabase db, String path, long time) {
		File file = new File(path);
		if (file != null && file.exists() == true && isEntryValid(db, path) == true) {
			ContentValues cv = new ContentValues();
			cv.put("time", String.valueOf(time));
			db.update("media_data", cv, "path=?", new String[] { path });
		}
	}
	
	/**
	 * Replaces the row for an existing file. A missing file writes nothing.
	 */
	public void putEntry(SQLiteDatabase db, String path, String caption, long size, long time, String desc) {
		File file = new File(path);
		if (file != null && file.exists() == true) {
			
			ContentValues cv = new ContentValues();
					
			cv.put("path", path);
			
			// A null caption leaves md5 unset. Since the old row is deleted rather than updated,
			// the new row then has a null md5.
			if (caption != null) {
				cv.put("md5", caption);
			}
			
			cv.put("size", String.valueOf(size));
			
			cv.put("time", String.valueOf(time));

			cv.put("extra", desc);
			
			// If a row exists with a matching size, the delete here removes it. If its size was
			// stale, isEntryValid has already removed it. Either way exactly one row for path
			// remains after the insert.
			if (isEntryValid(db, path) == true) {
				db.delete("media_data", "path=?", new String[] { path });
			}
			db.insert("media_data", null, cv);
		}
	}
	
	
	// パスで指定したエントリーを削除
	public void removePathFromIndex(Context context, SQLiteDatabase db, String path) {
		// A directory path goes down the folder branch of removeFromIndex and removes every row
		// beneath it.
		removeFromIndex(context, db, new File(path));
	}
	
	/**
	 * Starts one MediaCacheSyncTask thread. Later calls do nothing while the static flag is set.
	 */
	public void startFullScan(Context context, HandlerTask handlerTask) {
		// The flag is read and set without synchronization, so the guard assumes calls come from a
		// single thread.
		if (backgroundTaskRunning == false) {
			backgroundTaskRunning = true;
			new Thread(new MediaCacheSyncTask(this, handlerTask, context)).start();
		}
	}
}
