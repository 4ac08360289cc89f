package com.velsania.photo_organizer;

import java.io.File;

/**
 * Callback to record a directory selected.It is up to application to define store the selected directory.
 *
 */
public interface DirectorySelectListener{
	public void onDirectorySelected(File file);
}
