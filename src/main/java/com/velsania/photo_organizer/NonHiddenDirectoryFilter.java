/*
 * Accepts existing, readable entries that are directories or can be listed, and skips any named
 * 'android' or '.thumbnails' in any letter case; other dot-prefixed names still pass.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.io.FileFilter;

class NonHiddenDirectoryFilter implements FileFilter {

	final DirectoryListAdapter adapter;
	
	NonHiddenDirectoryFilter(DirectoryListAdapter adapterHost){
		adapter=adapterHost;
	}
	
	@Override
	public boolean accept(File pathname) {
		return pathname.exists() && pathname.canRead() && (pathname.isDirectory()
				|| pathname.list() != null) && !pathname.getName().toLowerCase().equals("android") && !pathname.getName().toLowerCase().equals(".thumbnails");
	}

}
