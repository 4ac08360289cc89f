/*
 * Accepts existing, readable directories that are not in the lowercase exclusion list and are not
 * named exactly ".thumbnails" or "Android".
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

class VisibleDirectoryFilter implements FileFilter {
    private final ArrayList excludedPaths;

	VisibleDirectoryFilter(ArrayList paths) {
    	excludedPaths = paths;
	}

	@Override
	public boolean accept(File file) {
		// Unlike the similar filters, this one needs a non-null exclusion list, because contains
		// is called unconditionally.
		return (file.exists() && 
                file.canRead() && 
                (file.isDirectory() || file.list() != null) && 
                !excludedPaths.contains(file.getAbsolutePath().toLowerCase())) && 
                !file.getName().equals(".thumbnails") && 
                !file.getName().equals("Android");
	}
}
