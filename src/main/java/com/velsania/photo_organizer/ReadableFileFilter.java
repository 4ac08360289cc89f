/*
 * Passes existing, readable regular files for which list() also returns null.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.io.FileFilter;

class ReadableFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.exists() && file.canRead() && file.isFile() && file.list() == null;
	}
}
