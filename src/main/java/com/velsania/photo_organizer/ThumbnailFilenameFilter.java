/*
 * Accepts only names exactly 36 characters long ending in lower-case ".jpg"; "x.JPG" or a
 * 35-character name is rejected.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.io.FilenameFilter;

class ThumbnailFilenameFilter implements FilenameFilter {
	final DeleteThumbnailsRunnable task;

	ThumbnailFilenameFilter(final DeleteThumbnailsRunnable task) {
		this.task = task;
	}

	@Override
	public boolean accept(final File dir, final String filename) {
		return filename.length() == 36 && filename.endsWith(".jpg");
	}
}
