/*
 * Sorts File entries by simple name with case-sensitive String.compareTo, ignoring the parent
 * path; DirectoryListAdapter.navigateTo uses it to order listed directories.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {

	final DirectoryListAdapter adapter;
	
	FileNameComparator(DirectoryListAdapter adapterHost){
		adapter=adapterHost;
	}
	
	@Override
	public int compare(Object object1, Object object2) {
		// Arguments that are not Files throw ClassCastException.
		return compareNames((File) object1, (File) object2);
	}

	public int compareNames(File file1, File file2) {
		return file1.getName().compareTo(file2.getName());
	}

}
