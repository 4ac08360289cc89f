/*
 * Renames an album folder within its parent and carries its app-side state along with it. Target
 * paths are built from the source's parent plus the target folder's name, and the folder's time,
 * sort order and cover are read before MediaFiles moves it. The follow-up work (saving that state
 * under the target path, remapping exclude entries and database rows, and sending MessageSequencer
 * intents) needs three things: the move must succeed, the target's .nomedia file must be deleted,
 * and the target must exist. The whole body is wrapped so any exception skips the remaining steps
 * while the callback still runs.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class MoveFolderTask implements Runnable {
	final AlbumListFragment activity;
	private final File sourceDir;
	private final File targetDir;
	private final HandlerTask callback;
	
	MoveFolderTask(AlbumListFragment activity, File sourceDir, File targetDir, HandlerTask callback) {
		this.activity = activity;
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			String sourcePath = sourceDir.getAbsolutePath();
			String targetPath = null;
			if (sourcePath != null) {
				// The target stays in the source's parent folder; only the name changes
				targetPath = (new File(sourcePath)).getParent() +
							 File.separator + targetDir.getName();
			}
			ArrayList<File> sourceFiles =
					MediaFiles.listMediaFiles(activity.getActivity(), sourceDir, true, -1);
			String[] sourceFilePaths = new String[sourceFiles.size()];
			String[] targetFilePaths = new String[sourceFiles.size()];
			// A failure here leaves later entries null but does not stop the move.
			try {
				for (int i = 0; i <= sourceFiles.size() - 1; i++) {
					sourceFilePaths[i] = sourcePath + File.separator +
									(sourceFiles.get(i).getAbsolutePath()).substring(
											sourceDir.getAbsolutePath().length() + 1);
					// Each relative part is appended to targetPath, not to targetDir: source /a/b,
					// a target named c and file /a/b/d.jpg give /a/c/d.jpg.
					targetFilePaths[i] = targetPath + File.separator +
									(sourceFiles.get(i).getAbsolutePath()).substring(
											sourceDir.getAbsolutePath().length() + 1);
				}
			} catch (Exception e) { }
			// Read before the move, like the sort order and cover below, because these values come
			// from or are keyed by the source path.
			long lastModified = Math.max(sourceDir.lastModified(), 0);
			int sortType =
					PhotoLibraryStore.getSortOrder(
							activity.getActivity(), sourceDir.getAbsolutePath());
			String albumCover =
					PhotoLibraryStore.getAlbumCoverPath(
							activity.getActivity(), sourceDir.getAbsolutePath());
			ArrayList<String> excludedAlbumPaths =
					PhotoLibraryStore.getExcludeDirectories(activity.getActivity(), true);
			// The short-circuit order matters: the .nomedia deletion is only tried after a
			// successful move, and a false result from it skips all follow-up work and falls to
			// the else branch.
			if (MediaFiles.moveFile(
					activity.getActivity(), sourceDir, targetDir, excludedAlbumPaths)
					&& new NativeFile(targetDir.getAbsolutePath() + File.separator +
						".nomedia").delete() && targetDir.exists()) {
				MediaFiles.deleteFile(
						activity.getActivity(), sourceDir,
						excludedAlbumPaths, true);
				targetDir.setLastModified(lastModified);
				ArrayList<String> photoSets =
						PhotoLibraryStore.getExcludeDirectories(activity.getActivity(), false);
				for (int i = 0; i <= photoSets.size() - 1; i++) {
					// Same prefix rule as the file move: the appended separator keeps /a/bc from
					// matching /a/b, and a matching entry is re-added under the target with its
					// relative remainder.
					if ((photoSets.get(i) + File.separator)
							.startsWith(sourceDir.getAbsolutePath() + File.separator)) {
						PhotoLibraryStore.removeExcludeDirectory(
								activity.getActivity(), sourceDir.getAbsolutePath());
						PhotoLibraryStore.addExcludeDirectory(
								activity.getActivity(), targetDir.getAbsolutePath() +
								File.separator + photoSets.get(i).substring(
								Math.min(photoSets.get(i).length(),
				sourceDir.getAbsolutePath().length() + 1)));
					}
				}
				PhotoLibraryStore.saveSortOrder(
						activity.getActivity(), targetDir.getAbsolutePath(), sortType);
				if (albumCover != null) {
					PhotoLibraryStore.removeAlbumCover(
							activity.getActivity(), sourceDir.getAbsolutePath());
					PhotoLibraryStore.saveAlbumCover(
							activity.getActivity(),
							targetDir.getAbsolutePath(), albumCover);
				}
				MainActivity.getDatabaseHelper(activity.getActivity()).moveEntries(
						MainActivity.openMediaDatabase(activity.getActivity()),
						sourceDir, targetDir);
				try {
					if (sourcePath != null && targetPath != null) {
						// The cache is only read here, not re-keyed; time and orientation fall
						// back to "0" and -1.0 for each file whose lookups fail.
						MediaInfo mediaInfo =
								(MediaInfo)AlbumListFragment.pendingPaths.get(
										sourceDir.getAbsolutePath());
						String[] timeList = null;
						String[] orientationList = null;
						if (mediaInfo != null) {
							timeList = new String[sourceFilePaths.length];
							orientationList = new String[sourceFilePaths.length];
							for (int i = 0; i <= sourceFilePaths.length - 1; i++) {
								int index = mediaInfo.indexOf(sourceFilePaths[i]);
								try {
									timeList[i] = String.valueOf(mediaInfo.getDate(index));
								}
								catch (Exception e){ timeList[i] = "0"; }
								try {
									orientationList[i] =
											String.valueOf(Float.parseFloat(
													mediaInfo.getDescription(index)));
								}
								catch (Exception e) {
									orientationList[i] = String.valueOf(-1.0F); }
							}
						}
						// There is no hidden-media check here: WHAT 1, WHAT 2 and WHAT 0 are sent
						// in that order whenever both paths are non-null.
						Intent copyMessage = new Intent(activity.getActivity().getApplicationContext(), MessageSequencer.class);
						copyMessage.putExtra("WHAT", 1);
						copyMessage.putExtra("OLD_FILE_PATH", sourceFilePaths);
						copyMessage.putExtra("NEW_FILE_PATH", targetFilePaths);
						if (timeList != null && orientationList != null) {
							copyMessage.putExtra("FILE_TIME", timeList);
							copyMessage.putExtra("FILE_ORIENTATION", orientationList);
						}
						activity.getActivity().startService(copyMessage);
						Intent clearMessage = new Intent(activity.getActivity().getApplicationContext(), MessageSequencer.class);
						clearMessage.putExtra("WHAT", 2);
						clearMessage.putExtra("FILE_PATH", sourceFilePaths);
						activity.getActivity().startService(clearMessage);
						Intent deleteMessage = new Intent(activity.getActivity().getApplicationContext(), MessageSequencer.class);
						deleteMessage.putExtra("WHAT", 0);
						deleteMessage.putExtra("FILE_PATH", targetFilePaths);
						if (timeList != null && orientationList != null) {
							deleteMessage.putExtra("FILE_TIME", timeList);
							deleteMessage.putExtra("FILE_ORIENTATION", orientationList);
						}
						activity.getActivity().startService(deleteMessage);
					}
					else {
						try {
							Intent scanMessage = new Intent(activity.getActivity().getApplicationContext(), MessageSequencer.class);
							scanMessage.putExtra("WHAT", 6);
							activity.getActivity().startService(scanMessage);
						}
						catch (Exception e) { }
					}
					if (sourceDir.length() == 0) {
						MediaFiles.deleteFile(
								activity.getActivity(), sourceDir, null, true);
					}
				} catch (Exception e) { }
			} else if (sourceDir.length() == 0 && sourceDir.list() != null
					&& sourceDir.list().length == 0) {
				// On a failed move or .nomedia deletion, an empty source (zero length and no
				// listed entries) is removed.
				MediaFiles.deleteFile(
						activity.getActivity(), sourceDir, null, true);
			}
		} catch (Exception e) { }
		// Runs after any outcome; no failure toast is posted here.
		callback.execute(callback.getHandler(), null);
	}
}
