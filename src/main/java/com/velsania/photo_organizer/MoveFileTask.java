/*
 * Moves an album folder to a new location and carries its app-side state along with it. It lists
 * the media files before the move to build matching old and new path arrays, and records the
 * folder's modification time, sort order and cover, then asks MediaFiles to move the folder. Once
 * the target exists, the source is deleted, the recorded state is saved under the target path, the
 * cached MediaInfo in AlbumListFragment.pendingPaths is re-keyed, exclude entries and database
 * rows are remapped, and MessageSequencer service intents are sent with the path arrays. A failure
 * toast is posted when the target is missing, and the callback always runs last.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class MoveFileTask implements Runnable {
	final AlbumListFragment owner;
	private final File sourceDir;
	private final File targetDir;
	private final HandlerTask callback;
	
	MoveFileTask(AlbumListFragment owner, File sourceDir, File targetDir, HandlerTask callback) {
		this.owner = owner;
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		this.callback = callback;
	}

	@Override
	public void run() {
		String sourcePath = sourceDir.getAbsolutePath();
		String targetPath = targetDir.getAbsolutePath();
		ArrayList<File> sourceFiles =
				MediaFiles.listMediaFiles(owner.getActivity(), sourceDir, true, -1);
		// Both arrays are indexed like sourceFiles; an exception in the loop leaves the remaining
		// entries null.
		String[] sourceFilePaths = new String[sourceFiles.size()];
		String[] targetFilePaths = new String[sourceFiles.size()];
		try {
			for (int i = 0; i <= sourceFiles.size() - 1; i++) {
				// The substring drops the source folder path and its separator, keeping the
				// relative part: with source /a/b, target /x/y and file /a/b/c/d.jpg, this gives
				// /a/b/c/d.jpg and /x/y/c/d.jpg.
				sourceFilePaths[i] = sourcePath + File.separator +
								(sourceFiles.get(i).getAbsolutePath()).substring(
										sourceDir.getAbsolutePath().length() + 1);
				targetFilePaths[i] = targetPath + File.separator +
								(sourceFiles.get(i).getAbsolutePath()).substring(
										sourceDir.getAbsolutePath().length() + 1);
			}
		} catch (Exception e) { }
		// Read before the move so the target can be given the source's time afterwards; negative
		// values are clamped to 0.
		long lastModified = Math.max(sourceDir.lastModified(), 0);
		// Sort order and cover are keyed by folder path, so they are read under the source path
		// now and saved under the target path later.
		int sortType = PhotoLibraryStore.getSortOrder(owner.getActivity(),
				sourceDir.getAbsolutePath());
		String albumCover = PhotoLibraryStore.getAlbumCoverPath(owner.getActivity(),
				sourceDir.getAbsolutePath());
		ArrayList<String> excludedAlbumPaths =
				PhotoLibraryStore.getExcludeDirectories(owner.getActivity(), true);
		if (MediaFiles.moveFile(owner.getActivity(), sourceDir,
				targetDir, excludedAlbumPaths)) {
			// A reported success is not enough; the follow-up work only runs when the target
			// folder is actually present.
			if (targetDir.exists()) {
				MediaFiles.deleteFile(owner.getActivity(), sourceDir,
						excludedAlbumPaths, true);
				targetDir.setLastModified(lastModified);
				String[] timeList = null;
				String[] orientationList = null;
				MediaInfo mediaInfo =
						(MediaInfo)AlbumListFragment.pendingPaths.get(
								sourceDir.getAbsolutePath());
				if (mediaInfo != null) {
					if (sourcePath != null && targetPath != null) {
						if (mediaInfo != null) {
							timeList = new String[sourceFilePaths.length];
							orientationList = new String[sourceFilePaths.length];
							for (int i = 0; i <= sourceFilePaths.length - 1; i++) {
								// A path missing from the cache or a date lookup that throws
								// yields "0"; a description that does not parse as a float yields
								// -1.0.
								int mediaIndex = mediaInfo.indexOf(sourceFilePaths[i]);
								try {
									timeList[i] = String.valueOf(mediaInfo.getDate(mediaIndex));
								}
								catch (Exception e) { timeList[i] = "0"; }
								try {
									orientationList[i] =
											String.valueOf(Float.parseFloat(
													mediaInfo.getDescription(mediaIndex)));
								}
								catch (Exception e) {
									orientationList[i] = String.valueOf(-1.0F); }
							}
						}
					}
					// Re-key the cached media info under the new folder path
					MediaInfo newMediaInfo =
							new MediaInfo(mediaInfo.getFilterType());
					// Only the first getVisibleCount entries are copied, each with every
					// occurrence of the source path in its path replaced by the target path.
					for (int i = 0; i <= mediaInfo.getVisibleCount() - 1; i++) {
						newMediaInfo.add(
								mediaInfo.getPath(i).replace(sourceDir.getAbsolutePath(),
										targetDir.getAbsolutePath()), mediaInfo.getTitle(i),
								mediaInfo.getCaption(i), mediaInfo.getSize(i),
								mediaInfo.getDate(i), mediaInfo.getDescription(i),
								mediaInfo.isLocal(i));
					}
					// The old entry is cleared and removed before the copy is stored under the
					// target path, so the cache holds the album only under its new key.
					mediaInfo.clear();
					((MediaInfo)AlbumListFragment.pendingPaths.get(sourceDir.getAbsolutePath())).clear();
					AlbumListFragment.pendingPaths.remove(sourceDir.getAbsolutePath());
					AlbumListFragment.pendingPaths.put(
							targetDir.getAbsolutePath(), newMediaInfo);
				}
				ArrayList<String> photoSets =
						PhotoLibraryStore.getExcludeDirectories(owner.getActivity(), false);
				for (int i = 0; i <= photoSets.size() - 1; i++) {
					// Appending the separator to both sides stops /a/bc from matching source /a/b.
					// For a match, the source-path entry is removed and the target plus the
					// remainder is added: entry /a/b/c with target /x/y gives /x/y/c, and entry
					// /a/b itself gives /x/y/ because Math.min keeps the substring start within
					// the string.
					if ((photoSets.get(i) + File.separator)
							.startsWith(sourceDir.getAbsolutePath() + File.separator)) {
						PhotoLibraryStore.removeExcludeDirectory(
								owner.getActivity(), sourceDir.getAbsolutePath());
						PhotoLibraryStore.addExcludeDirectory(owner.getActivity(), targetDir.getAbsolutePath() +
								File.separator + photoSets.get(i).substring(Math.min(
								photoSets.get(i).length(),
								sourceDir.getAbsolutePath().length() + 1)));
					}
				}
				PhotoLibraryStore.saveSortOrder(
						owner.getActivity(), targetDir.getAbsolutePath(), sortType);
				if (albumCover != null) {
					PhotoLibraryStore.removeAlbumCover(owner.getActivity(), sourceDir.getAbsolutePath());
					PhotoLibraryStore.saveAlbumCover(owner.getActivity(),
							targetDir.getAbsolutePath(), albumCover);
				}
				MainActivity.getDatabaseHelper(owner.getActivity()).moveEntries(
						MainActivity.openMediaDatabase(owner.getActivity()),
						sourceDir, targetDir);
				if (sourcePath != null && targetPath != null) {
					// For a hidden target only a WHAT 2 message with the old paths is sent;
					// otherwise the service is started with WHAT 1 (old and new paths), then WHAT
					// 2 (old paths), then WHAT 0 (new paths), in that order.
					if (MediaFiles.isPathHiddenFromMedia(
							owner.getActivity(),
							targetDir.getAbsolutePath())) {
						Intent clearMessage = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
						clearMessage.putExtra("WHAT", 2);
						clearMessage.putExtra("FILE_PATH", sourceFilePaths);
						owner.getActivity().startService(clearMessage);
					}
					else {
						Intent copyMessage = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
						copyMessage.putExtra("WHAT", 1);
						copyMessage.putExtra("OLD_FILE_PATH", sourceFilePaths);
						copyMessage.putExtra("NEW_FILE_PATH", targetFilePaths);
						// Time and orientation extras are only present when the folder had a
						// cached MediaInfo.
						if (timeList != null && orientationList != null) {
							copyMessage.putExtra("FILE_TIME", timeList);
							copyMessage.putExtra("FILE_ORIENTATION", orientationList);
						}
						owner.getActivity().startService(copyMessage);
						Intent clearMessage = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
						clearMessage.putExtra("WHAT", 2);
						clearMessage.putExtra("FILE_PATH", sourceFilePaths);
						owner.getActivity().startService(clearMessage);
						Intent deleteMessage = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
						deleteMessage.putExtra("WHAT", 0);
						deleteMessage.putExtra("FILE_PATH", targetFilePaths);
						if (timeList != null && orientationList != null) {
							deleteMessage.putExtra("FILE_TIME", timeList);
							deleteMessage.putExtra("FILE_ORIENTATION", orientationList);
						}
						owner.getActivity().startService(deleteMessage);
					}
				}
				else {
					try {
						Intent scanMessage = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
						scanMessage.putExtra("WHAT", 6);
						owner.getActivity().startService(scanMessage);
					}
					catch (Exception e) { }
				}
				// If the source still reports zero length, it is deleted once more, this time
				// without an exclude list.
				if (sourceDir.length() == 0) {
					MediaFiles.deleteFile(owner.getActivity(), sourceDir,
							null, true);
				}
			}
		}
		// Checked outside the success branch, so a failed move posts the failure toast on the
		// callback's handler before the callback runs.
		if (!targetDir.exists()) {
			callback.getHandler().post(new ShowFailureRunnable(this));
		}
		callback.execute(callback.getHandler(), null);
	}
}
