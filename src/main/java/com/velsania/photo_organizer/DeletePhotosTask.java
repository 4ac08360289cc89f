/*
 * Deletes, for each given name, the file thumbnailDir/name.jpg through NativeFile.
 */
package com.velsania.photo_organizer;

import com.velsania.library.io.NativeFile;

import java.io.File;

class DeletePhotosTask implements Runnable {

	final MediaScanner owner;

	DeletePhotosTask(final MediaScanner owner, final String[] filenames) {
		super();
		this.owner = owner;
		this.filenames = filenames;
	}

	private final String[] filenames;

	@Override
	public void run() {
		for (int i = 0; i <= filenames.length - 1; i++) {
			// A NullPointerException for one name is swallowed, so the remaining deletions still
			// run.
			try {
				(new NativeFile(new StringBuilder(String.valueOf(MediaFiles.thumbnailDir))
						.append(File.separator).append(filenames[i])
						.append(".jpg").toString())).delete();
			} catch (final NullPointerException ee) {

			}
		}
	}
}
