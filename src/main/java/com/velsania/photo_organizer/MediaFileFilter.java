/*
 * Sorts a directory's readable entries into caller-owned lists during a listFiles pass. Image and
 * video files, judged by MIME type prefix, go to files, and their absolute paths go to paths.
 * Every other readable entry goes to dirs.
 */
package com.velsania.photo_organizer;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

class MediaFileFilter implements FileFilter {
	private final Context context;
	private final ArrayList dirs;
	private final ArrayList files;
	final FolderAlbum fragment;
	private final ArrayList paths;

	MediaFileFilter(FolderAlbum folderAlbum, ArrayList files, ArrayList paths,
			Context context, ArrayList dirs) {
		this.fragment = folderAlbum;
		this.files = files;
		this.paths = paths;
		this.context = context;
		this.dirs = dirs;
	}

	// Matching entries are collected into the lists; nothing is accepted
	@Override
	public boolean accept(File file) {
		if (file.exists() && file.canRead()) {
			// An entry counts as a file only when it is a file that list() cannot open as a
			// directory; anything else is handled as a directory.
			if (file.isFile() && file.list() == null) {
				String mimeType = MediaFiles.getMimeType(file.getAbsolutePath());
				if (mimeType.startsWith("image/")
						|| mimeType.startsWith("video/")) {
					this.files.add(file);
					this.paths.add(file.getAbsolutePath());
				}
			} else {
				boolean isHiddenFromMedia = MediaFiles.isHiddenFromMedia(
						this.context,
						this.fragment.rootPath, file.getAbsolutePath());
				// A hidden directory that isHiddenFromMedia reports as not hidden gets an empty
				// .nomedia file; a failure to create it is ignored, and the directory is still
				// added.
				if (file.isHidden() && !isHiddenFromMedia) {
					try {
						new File(file.getAbsolutePath() + File.separator
								+ ".nomedia")
								.createNewFile();
					} catch (Exception e) {
					}
					new File(file.getAbsolutePath() + File.separator
							+ ".nomedia").exists();
				}
				this.dirs.add(file);
			}
		}
		return false;
	}
}
