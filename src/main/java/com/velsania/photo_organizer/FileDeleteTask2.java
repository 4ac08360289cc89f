/*
 * Deletes each entry of the given list in order and ignores the delete results.
 */
package com.velsania.photo_organizer;

import com.velsania.library.io.NativeFile;

import java.util.ArrayList;

class FileDeleteTask2 implements Runnable {
	private final ArrayList files;

	FileDeleteTask2(ArrayList trashedFiles) {
		files = trashedFiles;
	}

	@Override
	public void run() {
        // Every element must be a NativeFile, or the cast throws.
        for(int i = 0; i <= files.size() - 1; i++){
        	((NativeFile)files.get(i)).delete();
        }
	}
}
