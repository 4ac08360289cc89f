/*
 * Describes one media folder below an album root. The constructor loads its directory, display
 * name, write access, storage root and hidden-from-media state. scanFolder later fills its file,
 * folder and subfolder lists through a MediaFileFilter. Loading fails softly: a failed check
 * leaves isLoaded false and the remaining fields at their reset values.
 */
package com.velsania.photo_organizer;

import android.content.Context;

import com.velsania.resources.StringResources;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class FolderAlbum implements Serializable {

	private File directory = null;
	private String displayName = null;

	private boolean loaded = false;
	private boolean accessible = false;
	private boolean hiddenFromMedia = false;

	private final ArrayList folders = new ArrayList();
	private final ArrayList subfolderPaths = new ArrayList();

	private final ArrayList files = new ArrayList();
	private final ArrayList scanned = new ArrayList();

	String rootPath = null;

	private String albumRootPath = null;
	private int flag = 0;

	public FolderAlbum(Context app, String directory, String searchRoot, String rootPath) {
		load(app, directory, searchRoot, rootPath);
	}

	/**
	 * Returns true only when the directory is readable, lies under searchRoot and has a storage
	 * root. Each failed check returns false, with loaded still false from reset.
	 */
	private boolean load(Context app, String directory, String searchRoot, String anchorPath) {
		boolean returnValue = false;
		try {
			reset();
			if (directory != null) {
				this.directory = new File(directory);
				if (!this.directory.exists() || !this.directory.canRead()) {
					this.directory = null;
				}
			}
			if (this.directory == null) {
				return false;
			}
			// Appending the separator keeps a sibling such as /a/Pictures2 from matching the root
			// /a/Pictures.
			if ((searchRoot != null) && (this.directory.getAbsolutePath() + File.separator).startsWith(searchRoot + File.separator)) {
				albumRootPath = searchRoot;
			}
			if (albumRootPath == null) {
				return false;
			}

			try { // The album root itself is shown as uncategorized, other folders by their path below the root.
				if ((this.directory.getAbsolutePath() + File.separator).equals(albumRootPath + File.separator)) {
					displayName = app.getString(StringResources.uncategorized);
				} else {
					// For example, root /s/Pictures and directory /s/Pictures/.trip/.day1 give
					// .trip/day1 here. The leading-dot strip below then makes it trip/day1.
					displayName = this.directory.getAbsolutePath().substring(albumRootPath.length() + 1).replace(File.separator + ".", File.separator);
				}
			} catch (Exception e) {
			} finally {
				// If building the name failed, the plain folder name is used instead.
				if (displayName == null) {
					displayName = this.directory.getName();
				}
			}
			displayName = displayName.startsWith(".") ? displayName.substring(1) : displayName;

			accessible = MediaFiles.canWriteDirectory(app, this.directory);

			// An anchor that contains the directory becomes the root directly. Otherwise the first
			// storage path that prefixes the directory argument wins, since the loop stops once
			// rootPath is set.
			if ((anchorPath != null) && (this.directory.getAbsolutePath() + File.separator).startsWith(anchorPath + File.separator)) {
				rootPath = anchorPath;
			} else {
				final ArrayList paths = MediaFiles.getStoragePaths(app, true);
				for (int i = 0; (i <= paths.size() - 1) && (rootPath == null); i++) {
					rootPath = (directory + File.separator).startsWith(paths.get(i) + File.separator) ? (String) paths.get(i) : null;
				}
			}
			if (rootPath == null) {
				return false;
			}

			hiddenFromMedia = MediaFiles.isHiddenFromMedia(app, rootPath, this.directory.getAbsolutePath());

			returnValue = true; loaded = true;
		} catch (Exception e) { }
		return returnValue;
	}
	
	/**
	 * Returns this on success. Returns null when the directory is unset, listFiles returns null or
	 * anything throws, and the earlier lists are then kept. The filter fills the local lists as a
	 * side effect, and the fields are replaced only after listing succeeds.
	 */
	public FolderAlbum scanFolder(Context app) {
		FolderAlbum returnValue = this;
		File directory = this.directory;
		try {
			if (directory != null) {
				final ArrayList mediaFiles = new ArrayList();
				final ArrayList mediaFolders = new ArrayList();
				final ArrayList subfolderPaths = new ArrayList();
				final MediaFileFilter filter = new MediaFileFilter(this, mediaFolders, subfolderPaths, app, mediaFiles);
				if (this.directory.listFiles(filter) == null) {
					return null;
				}
				files.clear(); files.trimToSize(); files.addAll(mediaFiles);
				folders.clear(); folders.trimToSize(); folders.addAll(mediaFolders);
				this.subfolderPaths.clear(); this.subfolderPaths.trimToSize(); this.subfolderPaths.addAll(subfolderPaths);
			} else {
				return null;
			}
		} catch (Exception e) { returnValue = null; }
		return returnValue;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public File getDirectory() {
		File returnValue = null;
		try {
			returnValue = new File(directory.getAbsolutePath());
		} catch (Exception e) { }
		return returnValue;
	}

	public String getPath() {
		String returnValue = null;
		try {
			returnValue = directory.getAbsolutePath();
		} catch (Exception e) { }
		return returnValue;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isHiddenFromMedia() {
		return hiddenFromMedia;
	}

	public boolean isAccessible() {
		return accessible;
	}

	/**
	 * Returns a fresh list, so callers cannot change the stored files.
	 */
	public ArrayList getFiles() {
		final File[] input = (File[]) files.toArray(new File[0]);
		final ArrayList output = new ArrayList();
		for (int i=0; i<=input.length-1; i++) {
			output.add(input[i]);
		}
		return output;
	}

	public ArrayList getSubfolderPaths() {
		final String[] input = (String[]) subfolderPaths.toArray(new String[0]);
		final ArrayList output = new ArrayList();
		for (int i=0; i<=input.length-1; i++) {
			output.add(input[i]);
		}
		return output;
	}

	/**
	 * Clears the state and the scanned list, but leaves files, folders and subfolderPaths as they
	 * are.
	 */
	public void reset() {
		loaded = false;
		directory = null;
		rootPath = null;
		albumRootPath = null;
		displayName = null;
		accessible = false;
		hiddenFromMedia = false;
		scanned.clear(); scanned.trimToSize();
	}

}
