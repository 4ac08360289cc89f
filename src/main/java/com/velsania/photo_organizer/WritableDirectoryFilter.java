/*
 * Accepts only existing, writable, non-hidden directories, or entries whose list() is non-null,
 * and rejects any named ".thumbnails".
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.io.FileFilter;

/* Photo Organizer */
class WritableDirectoryFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.exists()
				&& file.canWrite()
				&& (file.isDirectory() || file.list() != null)
				&& !file.isHidden()
				&& !file.getName().equals(".thumbnails");
	}
}
