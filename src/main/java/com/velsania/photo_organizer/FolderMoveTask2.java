/*
 * Moves one album folder in the background. It first snapshots the source's media file list,
 * modified time, sort order, cover and exclude list, then drops a .nomedia file into the source
 * and moves it. On success it carries that album metadata and the media database rows over to the
 * target, then starts MessageSequencer with the source-side file paths. Any exception ends the
 * work early, but callback.execute still runs on the callback's handler so the caller always hears
 * that the task ended.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class FolderMoveTask2 implements Runnable {
	final HandlerTask callback;
	private final File sourceDir;
	private final File targetDir;
    final AlbumListFragment host;

	FolderMoveTask2(AlbumListFragment fragment, File file_folder_1, File file_folder_2, HandlerTask task) {
		host = fragment;
		sourceDir = file_folder_1;
		targetDir = file_folder_2;
		callback = task;
	}
	
	@Override
	public void run() {
		try {
			String newFolderName = sourceDir.getAbsolutePath();
			// The target path is built as a sibling of the source: source /a/b/Old with a target
			// named New gives /a/b/New, wherever targetDir itself sits.
			String targetFolderName = newFolderName != null ? new File(newFolderName).getParent() + File.separator + targetDir.getName() : null;
			
			// Create list of pending files
			ArrayList fileList = MediaFiles.listMediaFiles(host.getActivity(), sourceDir, true, -1);
			String[] pendingFiles = new String[fileList.size()];
			String[] previousPendingFiles = new String[fileList.size()];
			// If building a path throws, filling stops and the remaining slots stay null.
			try {
				for (int i = 0; i <= fileList.size() - 1; i++) {
					// Each media path is cut to its part below sourceDir (the + 1 skips the
					// separator) and then re-rooted. For example, /a/b/Old/x/1.jpg stays
					// /a/b/Old/x/1.jpg in pendingFiles and becomes /a/b/New/x/1.jpg in
					// previousPendingFiles.
					pendingFiles[i] = newFolderName + File.separator + ((File) fileList.get(i)).getAbsolutePath().substring(sourceDir.getAbsolutePath().length() + 1);
					previousPendingFiles[i] = targetFolderName + File.separator + ((File) fileList.get(i)).getAbsolutePath().substring(sourceDir.getAbsolutePath().length() + 1);
				}
			} catch (Exception exception) {}
			
			// Store sourceDir params
			long lastModified = sourceDir.lastModified();
			// Zero or negative modification times are normalised to 0 before being applied to the
			// target.
			if (lastModified <= 0) lastModified = 0;
			// Sort order, cover and the exclude list are read before the move because they are
			// keyed by the source path.
			int sortOrder = PhotoLibraryStore.getSortOrder(host.getActivity(), sourceDir.getAbsolutePath());
			String coverPath = PhotoLibraryStore.getAlbumCoverPath(host.getActivity(), sourceDir.getAbsolutePath());
			ArrayList excludeList = PhotoLibraryStore.getExcludeDirectories(host.getActivity(), true);
			
			// Create nomedia
			new NativeFile(sourceDir.getAbsolutePath() + File.separator + ".nomedia").createNewFile();
			
			// Move sourceDir to targetDir
			if (MediaFiles.moveFile(host.getActivity(), sourceDir, targetDir, excludeList) && targetDir.exists()) {
				// Delete sourceDir
				MediaFiles.deleteFile(host.getActivity(), sourceDir, excludeList, true);
				
				// Change lastModified
				targetDir.setLastModified(lastModified);
				
				// Move AlbumInfo entries
				excludeList = PhotoLibraryStore.getExcludeDirectories(host.getActivity(), false);
				// The exclude list is read again with false here; the earlier list, read with
				// true, is only handed to the move and delete calls.
				for (int i = 0; i <= excludeList.size() - 1; i++) {
					// Appending the separator to both sides matches the folder itself and its
					// subfolders, but not a sibling such as /a/b/Older.
					if ((excludeList.get(i) + File.separator).startsWith(sourceDir.getAbsolutePath() + File.separator)) {
						PhotoLibraryStore.removeExcludeDirectory(host.getActivity(), sourceDir.getAbsolutePath());
						// Re-roots the entry under targetDir. Math.min keeps substring in range
						// when the entry equals the source path: /a/b/Old has length 8, the source
						// length plus 1 is 9, and min gives 8, leaving an empty suffix.
						PhotoLibraryStore.addExcludeDirectory(host.getActivity(), targetDir.getAbsolutePath() + File.separator + ((String) excludeList.get(i)).substring(Math.min(((String) excludeList.get(i)).length(), sourceDir.getAbsolutePath().length() + 1)));
					}
				}
				// The sort order is copied every time; the cover is copied only when one was
				// stored for the source.
				PhotoLibraryStore.saveSortOrder(host.getActivity(), targetDir.getAbsolutePath(), sortOrder);
				if(coverPath != null){
					PhotoLibraryStore.removeAlbumCover(host.getActivity(), sourceDir.getAbsolutePath());
					PhotoLibraryStore.saveAlbumCover(host.getActivity(), targetDir.getAbsolutePath(), coverPath);
				}
				
				// Update media database
				MainActivity.getDatabaseHelper(host.getActivity()).moveEntries(MainActivity.openMediaDatabase(host.getActivity()), sourceDir, targetDir);
				
				// Notify the message sequencer
				if (newFolderName != null && targetFolderName != null) {
					MediaInfo previousPendingItems = (MediaInfo) AlbumListFragment.pendingPaths.get(sourceDir.getAbsolutePath());
					if (previousPendingItems != null) {
						String[] previousPendingDates = new String[pendingFiles.length];
						String[] previousPendingDesc = new String[pendingFiles.length];
						for (int i = 0; i <= pendingFiles.length - 1; i++) {
							int previousIndex = previousPendingItems.indexOf(pendingFiles[i]);
							try {
								previousPendingDates[i] = String.valueOf(previousPendingItems.getDate(previousIndex));
							} catch (Exception exception) {
								previousPendingDates[i] = "0";
							}
							try {
								previousPendingDesc[i] = String.valueOf(Float.parseFloat(previousPendingItems.getDescription(previousIndex)));
							} catch (Exception exception) {
								previousPendingDesc[i] = String.valueOf(-1.0f);
							}
						}
					}
					// WHAT 2 sends the source-side paths in FILE_PATH; the else branch sends WHAT
					// 6 with no paths.
					Intent intent = new Intent(host.getActivity().getApplicationContext(), MessageSequencer.class);
					intent.putExtra("WHAT", 2);
					intent.putExtra("FILE_PATH", pendingFiles);
					host.getActivity().startService(intent);
				} else {
					try {
						Intent intent = new Intent(host.getActivity().getApplicationContext(), MessageSequencer.class);
						intent.putExtra("WHAT", 6);
						host.getActivity().startService(intent);
					} catch (Exception exception) {}
				}
			}
			
			// Delete folder
			if (sourceDir.length() == 0 && sourceDir.list() != null && sourceDir.list().length == 0) MediaFiles.deleteFile(host.getActivity(), sourceDir, null, true);
		} catch (Exception exception) {}
		
		// All done
		callback.execute(callback.getHandler(), null);
	}
}
