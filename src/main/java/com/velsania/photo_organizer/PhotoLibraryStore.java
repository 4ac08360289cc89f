/*
 * Holds a scanned photo library and the app's stored per-directory settings. Static methods lazily
 * load each settings table (sort orders, excluded and home directories, album covers, delete
 * entries) from its file in the app's files directory on first use, then save that table back
 * after each change; all are synchronized on the class, so load, change and save never interleave
 * between threads. Instance state maps directory paths to lists of FolderAlbum entries and is
 * filled by an AlbumScanRunnable thread started from startScan. Lookups walk that map with a
 * separator-bounded prefix test.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.os.Environment;

import com.velsania.library.io.NativeFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoLibraryStore implements Serializable {

	/**
	 * Maps a directory path to an ArrayList of FolderAlbum entries; every lookup method casts the
	 * values that way.
	 */
	final HashMap mediaByDirectory = new HashMap();
	final HashMap itemIndex = new HashMap();
	/**
	 * Path strings; getPaths hands out copies.
	 */
	final ArrayList paths = new ArrayList();
	/**
	 * Maps an original path to its replacement, read by resolvePath.
	 */
	final HashMap pathMap = new HashMap();
	boolean scanAborted = false;
	/**
	 * Set true by startScan before the scan thread starts; while it stays true, later calls start
	 * no other thread.
	 */
	boolean scanning = false;
	
	/**
	 * These tables are shared by all instances and stay null until an accessor first loads them.
	 */
	static SortOrderTable sortOrderTable = null;
	static ExcludeDirectoryTable excludeDirectoryTable	= null;
	static AlbumCoverTable albumCoverTable = null;
	static DeleteTable deleteTable = null;
	static HomeDirectoryTable homeDirectoryTable = null;

	/**
	 * Picks the default photo directory. For each storage root it deletes the .nomedia files at
	 * the root and in its camera directory, and records that camera directory with those of its
	 * writable subdirectories that hold media. The camera directory with the most media wins; if
	 * it has such subdirectories, the fullest one is returned, else the camera directory itself. A
	 * home directory is registered as well. Any failure, including finding no camera directory,
	 * returns null.
	 */
	public static String findMainPhotoDirectory(Context context) {
		String topPhotoDirectory = null;
		
		try {
			ArrayList storagePaths = MediaFiles.getStoragePaths(context);
			String cameraDirectoryPath = "DCIM";
			try {
				// Derives the camera path relative to the primary storage root: root
				// "/storage/emulated/0" and DCIM "/storage/emulated/0/DCIM" give "DCIM", the +1
				// skipping the separator; if this throws, "DCIM" stays.
				cameraDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
			} catch (Exception e) {
			}

			ArrayList homePaths = new ArrayList();
			HashMap candidateDirs = new HashMap();

			for (int storageIndex = 0; storageIndex <= storagePaths.size() - 1; storageIndex++) {
				NativeFile nomediaFile = new NativeFile((String) storagePaths.get(storageIndex) + File.separator + ".nomedia");
				nomediaFile.delete();

				File cameraRoot = new File((String) storagePaths.get(storageIndex) + File.separator + cameraDirectoryPath);
				if (cameraRoot.exists()) {
					nomediaFile = new NativeFile((String) storagePaths.get(storageIndex) + File.separator + cameraDirectoryPath + File.separator + ".nomedia");
					nomediaFile.delete();

					homePaths.add((String) storagePaths.get(storageIndex) + File.separator + cameraDirectoryPath);
					File[] subDirs = new File((String) storagePaths.get(storageIndex) + File.separator + cameraDirectoryPath).listFiles(new WritableDirectoryFilter());
					ArrayList albumPaths = new ArrayList();

					// A null listing leaves this camera directory out of the candidates.
					if (subDirs != null) {
						for (int dirIndex = 0; dirIndex <= subDirs.length - 1; dirIndex++) {
							try {
								// A subdirectory whose media listing throws is skipped instead of
								// ending the search.
								if (MediaFiles.listMediaFiles(context, subDirs[dirIndex], true, -1).size() != 0) {
									albumPaths.add(subDirs[dirIndex].getAbsolutePath());
								}
							} catch (Exception e) {
							}
						}
						candidateDirs.put((String) storagePaths.get(storageIndex) + File.separator + cameraDirectoryPath, albumPaths);
					}

					if (!((String) storagePaths.get(storageIndex)).equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && (albumPaths.size() == 0)) {
						homePaths.remove((String) storagePaths.get(storageIndex) + File.separator + cameraDirectoryPath);
					}
				}
			
			}

			String[] parentPaths = (String[]) candidateDirs.keySet().toArray(new String[0]);
			// Starting at -1 means the first candidate is taken even with zero media, and strict >
			// keeps the earlier one on a tie in HashMap key order; with counts 120 and 45 the 120
			// one wins. With no candidates the index stays -1, the lookup below throws, and null
			// is returned.
			int maxParentFiles = -1;
			int selectedParentIndex = -1;
			for (int dirIndex = 0; dirIndex <= parentPaths.length - 1; dirIndex++) {
				int mediaCount = MediaFiles.listMediaFiles(context, new File(parentPaths[dirIndex]), true, -1).size();
				if (mediaCount > maxParentFiles) {
					selectedParentIndex = dirIndex;
					maxParentFiles = mediaCount;
				}
			}

			if (((ArrayList) candidateDirs.get(parentPaths[selectedParentIndex])).size() != 0) {
				int maxChildFiles = -1;
				int selectedChildIndex = -1;
				for (int dirIndex = 0; dirIndex <= ((ArrayList) candidateDirs.get(parentPaths[selectedParentIndex])).size() - 1; dirIndex++) {
					int mediaCount = MediaFiles.listMediaFiles(context, new File((String) ((ArrayList) candidateDirs.get(parentPaths[selectedParentIndex])).get(dirIndex)), true, -1).size();
					if (mediaCount > maxChildFiles) {
						selectedChildIndex = dirIndex;
						maxChildFiles = mediaCount;
					}
				}
				PhotoLibraryStore.addHomeDirectory(context, (String) ((ArrayList) candidateDirs.get(parentPaths[selectedParentIndex])).get(0));
				topPhotoDirectory = (String) ((ArrayList) candidateDirs.get(parentPaths[selectedParentIndex])).get(selectedChildIndex);
			} else {
				PhotoLibraryStore.addHomeDirectory(context, parentPaths[selectedParentIndex]);
				topPhotoDirectory = parentPaths[selectedParentIndex];
			}
		} catch (Exception e) {
		}
		
		return topPhotoDirectory;
	}

	public static synchronized ArrayList getExcludeDirectories(Context context, boolean recursive) {
	    if (excludeDirectoryTable == null) {
		    excludeDirectoryTable = ExcludeDirectoryTable.getExcludeDirectoryTable(context.getFileStreamPath("exclude.dat"));
	    }
	    return excludeDirectoryTable.getExcludeDirectories(recursive);
	}
	
	/**
	 * Records the order, writes orders.dat and returns whether that write succeeded.
	 */
	public static synchronized boolean saveSortOrder(Context context, String directory, int sortOrder) {
		if (sortOrderTable == null) {
			sortOrderTable = SortOrderTable.getSortOrderTable(context.getFileStreamPath("orders.dat"));
		}
		sortOrderTable.addSortOrder(directory, sortOrder);
		
		return sortOrderTable.save(context.getFileStreamPath("orders.dat"));
	}
	
	/**
	 * Adds the entry, writes delete.dat and returns the write's result.
	 */
	public static synchronized boolean addDeleteEntry(Context context, String expression, long deletePeriod) {
		if (deleteTable == null) {
			deleteTable = DeleteTable.getDeleteTable(context.getFileStreamPath("delete.dat"));
		}
		deleteTable.addData(expression, deletePeriod);
		
		return deleteTable.save(context.getFileStreamPath("delete.dat"));
	}
	
	public static synchronized boolean saveAlbumCover(Context context, String directory, String albumCover) {
		if (albumCoverTable == null) {
			albumCoverTable = AlbumCoverTable.getAlbumCoverTable(context.getFileStreamPath("covers.dat"));
		}
		albumCoverTable.addAlbumCover(context, directory, albumCover);
		
		return albumCoverTable.save(context.getFileStreamPath("covers.dat"));
	}
	
	public static synchronized int getSortOrder(Context context, String directory) {
		if (sortOrderTable == null) {
			sortOrderTable = SortOrderTable.getSortOrderTable(context.getFileStreamPath("orders.dat"));
		}

		return sortOrderTable.getSortOrder(directory);
	}
	
	public static synchronized ArrayList getHomeDirectories(Context context) {
		if (homeDirectoryTable == null) {
			homeDirectoryTable = HomeDirectoryTable.getHomeDirectoryTable(context.getFileStreamPath("home.dat"));
		}

		return homeDirectoryTable.getHomeDirectories();
	}
	
	/**
	 * Unlike the boolean methods, this and the other void mutators do not report the save result.
	 */
	public static synchronized void addExcludeDirectory(Context context, String newDirectory) {
	    if (excludeDirectoryTable == null) {
		    excludeDirectoryTable = ExcludeDirectoryTable.getExcludeDirectoryTable(context.getFileStreamPath("exclude.dat"));
	    }
	    excludeDirectoryTable.addExcludeDirectory(newDirectory);
	    excludeDirectoryTable.save(context.getFileStreamPath("exclude.dat"));
	}
	
	/**
	 * Asks for the paths due at the current time and saves the table afterwards, so any change the
	 * query makes to it is persisted.
	 */
	public static synchronized String[] takeDeletePaths(Context context) {
		if (deleteTable == null) {
			deleteTable = DeleteTable.getDeleteTable(context.getFileStreamPath("delete.dat"));
		}
		String[] deletePaths = deleteTable.getDeletePaths(System.currentTimeMillis());
		deleteTable.save(context.getFileStreamPath("delete.dat"));
		
		return deletePaths;
	}
	
	public static synchronized void removeExcludeDirectory(Context context, String directory) {
	    if (excludeDirectoryTable == null) {
		    excludeDirectoryTable = ExcludeDirectoryTable.getExcludeDirectoryTable(context.getFileStreamPath("exclude.dat"));
	    }
	    excludeDirectoryTable.removeExcludeDirectory(directory);
	    excludeDirectoryTable.save(context.getFileStreamPath("exclude.dat"));
	}
	
	public static synchronized void addHomeDirectory(Context context, String newDirectory) {
	    if (homeDirectoryTable == null) {
	    	homeDirectoryTable = HomeDirectoryTable.getHomeDirectoryTable(context.getFileStreamPath("home.dat"));
	    }
	    homeDirectoryTable.addHomeDirectory(newDirectory);
	    homeDirectoryTable.save(context.getFileStreamPath("home.dat"));
	}
	
	public static synchronized void removeHomeDirectory(Context context, String directory) {
	    if (homeDirectoryTable == null) {
	    	homeDirectoryTable = HomeDirectoryTable.getHomeDirectoryTable(context.getFileStreamPath("home.dat"));
	    }
	    homeDirectoryTable.removeHomeDirectory(directory);
	    homeDirectoryTable.save(context.getFileStreamPath("home.dat"));
	}
	
	public static synchronized boolean removeAlbumCover(Context context, String directory) {
	    if (albumCoverTable == null) {
	    	albumCoverTable = AlbumCoverTable.getAlbumCoverTable(context.getFileStreamPath("covers.dat"));
	    }
	    albumCoverTable.removeAlbumCover(context, directory);
	    return albumCoverTable.save(context.getFileStreamPath("covers.dat"));
	}
	
	public static synchronized String getAlbumCoverPath(Context context, String directory) {
	    if (albumCoverTable == null) {
	    	albumCoverTable = AlbumCoverTable.getAlbumCoverTable(context.getFileStreamPath("covers.dat"));
	    }
	    
	    return albumCoverTable.getAlbumCoverPath(directory);
	}
	
	/**
	 * With "/a" mapped to "/b", "/a" yields "/b"; unmapped paths come back as given.
	 */
	public String resolvePath(String originalPath) {
		String newPath = originalPath;
		
		if (pathMap.containsKey(originalPath)) {
			newPath = (String) pathMap.get(originalPath);
		}
		
		return newPath;
	}
	
	public ArrayList getPaths() {
		// Copies into a new list, so callers can change the result without touching the store.
		String paths[] = (String[]) this.paths.toArray(new String[0]);
		ArrayList pathList = new ArrayList();
		
		for (int p=0; p <= paths.length - 1; p++) {
			pathList.add(paths[p]);
		}
		
		return pathList;
	}
	
	/**
	 * Wraps a fresh ActiveToken(true) and delegates; the scan's outcome arrives through
	 * scanCallback, since the return value is false in every case.
	 */
	public boolean scanLibrary(Context context, BooleanListener scanCallback) {
		ActiveToken abortToken = new ActiveToken(true);
		
		return startScan(context, abortToken, scanCallback);
	}
	
	/**
	 * Clears scanAborted and starts the background scan only when none is running.
	 */
	public boolean startScan(Context context, ActiveToken abortToken, BooleanListener scanCallback) {
		if (!this.scanning) {
			this.scanning = true;
			this.scanAborted = false;
			
			new Thread(new AlbumScanRunnable(this, context, abortToken, scanCallback)).start();
		}

		return false;
	}
	
	/**
	 * Finds the FolderAlbum whose path equals targetPath under any directory key that is the
	 * target or an ancestor of it, and returns its isAccessible(); false when targetPath is null
	 * or no item matches.
	 */
	public boolean isPathWritable(Context context, String targetPath) {
		boolean isWritable = false;
		
		if (targetPath != null) {
			String directoryPaths[] = (String[]) this.mediaByDirectory.keySet().toArray(new String[0]);
			for (int d = 0; d <= directoryPaths.length - 1; d++) {
				// Adding the separator to both sides makes "/x/DCIM" match "/x/DCIM/a" and itself
				// but not "/x/DCIM2".
				if ((targetPath + File.separator).startsWith(directoryPaths[d] + File.separator)) {
					ArrayList levelItems = (ArrayList) this.mediaByDirectory.get(directoryPaths[d]);
					for (int i=0; i <= levelItems.size() - 1; i++) {
						try {
							// Items that are not FolderAlbum or have a null path throw here and
							// are skipped.
							if (((FolderAlbum) levelItems.get(i)).getPath().equals(targetPath)) {
								return ((FolderAlbum) levelItems.get(i)).isAccessible();
							}
						} catch (Exception ex) {}
					}
				}
			}
		}
		
		return isWritable;
	}
	
	public ArrayList getDirectoryItemNames(String targetDirectory) {
		// targetDirectory must be a key; otherwise get returns null and toArray throws a
		// NullPointerException.
		FolderAlbum[] levelItems = (FolderAlbum[]) ((ArrayList) this.mediaByDirectory.get(targetDirectory)).toArray(new FolderAlbum[0]);
		ArrayList levelItemPaths = new ArrayList();
		
		for (int i=0; i <= levelItems.length - 1; i++) {
			try {
				levelItemPaths.add(levelItems[i].getDirectory());
			} catch (Exception ex) {
				// The null keeps the result aligned by index with the directory's items.
				levelItemPaths.add(null);
			}
		}
		
		return levelItemPaths;
	}
	
	/**
	 * Rebuilds a path-to-display-name map across every directory on each call; a path listed under
	 * two directories keeps the name seen last.
	 */
	public HashMap getItemNameMap() {
		HashMap itemMap = new HashMap();

		String directoryPaths[] = (String[]) this.mediaByDirectory.keySet().toArray(new String[0]);
		ArrayList levelItems = new ArrayList();
		for (int d = 0; d <= directoryPaths.length - 1; d++) {
			levelItems = (ArrayList) this.mediaByDirectory.get(directoryPaths[d]);
			for (int i=0; i <= levelItems.size() - 1; i++) {
				try {
					itemMap.put(((FolderAlbum) levelItems.get(i)).getPath(), ((FolderAlbum) levelItems.get(i)).getDisplayName());
				} catch (Exception ex) {}
			}
		}
		
		return itemMap;
	}
	
	/**
	 * Runs the same search as isPathWritable but returns the matching FolderAlbum, or null when
	 * none matches.
	 */
	public FolderAlbum findItem(String targetPath) {
		
		if (targetPath != null) {
			String directoryPaths[] = (String[]) this.mediaByDirectory.keySet().toArray(new String[0]);
			for (int d = 0; d <= directoryPaths.length - 1; d++) {
				// Uses the same separator-bounded prefix test as isPathWritable.
				if ((targetPath + File.separator).startsWith(directoryPaths[d] + File.separator)) {
					ArrayList levelItems = (ArrayList) this.mediaByDirectory.get(directoryPaths[d]);
					for (int i=0; i <= levelItems.size() - 1; i++) {
						try {
							if (((FolderAlbum) levelItems.get(i)).getPath().equals(targetPath)) {
								return (FolderAlbum) levelItems.get(i);
							}
						} catch (Exception ex) {}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Rebuilds the full name map on every call, so the cost grows with the library; a known path
	 * gives its display name, anything else comes back unchanged.
	 */
	public String getMappedName(String originalName) {
		HashMap itemMap = getItemNameMap();
		
		if (itemMap.containsKey(originalName)) {
			return (String) itemMap.get(originalName);
		} else {
			return originalName;
		}
	}
}
