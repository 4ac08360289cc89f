/*
 * Keeps existing, readable directories and drops any whose lowercased absolute path is in the
 * given list; a null list means no exclusions.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

class PathExcludingDirectoryFilter implements FileFilter {
    private final ArrayList excludedPaths;

	PathExcludingDirectoryFilter(ArrayList paths) {
    	excludedPaths = paths;
	}

	@Override
	public boolean accept(File file) {
		// Exclusion entries must therefore be stored in lower case to ever match.
		return (file.exists() && 
                file.canRead() && 
                (file.isDirectory() || file.list() != null) && 
                (excludedPaths == null || !excludedPaths.contains(file.getAbsolutePath().toLowerCase())));
	}
}
