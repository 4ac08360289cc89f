/*
 * Orders album directories by the names the library store maps their paths to, for use when
 * sorting lists of File objects.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.util.Comparator;

class AlbumPathComparator implements Comparator {
	private final PhotoLibraryStore albumCache;
	final MainActivity host;

	AlbumPathComparator(final MainActivity host, final PhotoLibraryStore albumCache) {
		this.host = host;
		this.albumCache = albumCache;
	}

	/**
	 * Compares two directories by the names mapped to their paths.
	 */
	public int compareByPath(final File f1, final File f2) {
		// String.compareTo is case-sensitive, so a mapped name "Beach" sorts before "beach".
		return (albumCache.getMappedName((f1.getAbsolutePath())).compareTo((albumCache.getMappedName(f2.getAbsolutePath()))));
	}

	@Override
	public int compare(final Object arg0, final Object arg1) {
		return compareByPath((File) arg0, (File) arg1);
	}
}
