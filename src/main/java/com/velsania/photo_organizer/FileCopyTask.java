/*
 * Moves a selection of files into a destination folder and then tells the rest of the app what
 * changed. Sources are first split into two groups by whether they lie in a location hidden from
 * media, and each gets a free destination name. Each file is then moved, checked by size, given
 * its old modification time, and reported to the HandlerTask's Handler as a progress update.
 * Afterwards the media database entries are renamed, MessageSequencer intents are started per
 * group, and the album library is rescanned with a CopyCompleteCallback that hands the outcome
 * back to the HandlerTask.
 */
package com.velsania.photo_organizer;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class FileCopyTask implements Runnable {
	
	final PhotoListFragment fragment;
	private final 	int						pathIndex;
	private final	UtilityDialogFragment	sourceFragment;
	private final	int						itemIndex;
	/**
	 * The selected sources as File objects; its size is the total used in the progress text and
	 * passed to the final callback.
	 */
	private final	ArrayList				files;
	private final	HandlerTask				handler;
	/**
	 * Dialog whose ProgressDialog receives the running success and failure text from the
	 * ProgressUpdate runnables.
	 */
	private final	UtilityDialogFragment	progressHolder;
	
	FileCopyTask(PhotoListFragment fragment, int pathIndex, UtilityDialogFragment sourceFragment, int itemIndex, ArrayList files, HandlerTask handler, UtilityDialogFragment progressHolder) {
		
		this.fragment = fragment;
		this.pathIndex = pathIndex;
		this.sourceFragment = sourceFragment;
		this.itemIndex = itemIndex;
		this.files = files;
		this.handler = handler;
		this.progressHolder = progressHolder;
		
	}
	
	@Override
	public void run() {
		
		// When PARENT_PATH is set, sources are treated as lying under it and their relative paths
		// are kept at the destination; when it is null, only file names are kept.
		final	String				parent = fragment.getArguments().getString("PARENT_PATH");
		final	String				dstPath;
		
				String[]			srcPathList1 = null;
				String[]			dstPathList1 = null;
				String[]			srcPathList2 = null;
				String[]			dstPathList2 = null;
				ArrayList			fileList1;
				ArrayList			fileList2;
				MediaScanner		db;
				SQLiteDatabase		sDb;
				ArrayList			result;
		final	int					count;
				int					success = 0;
				int					failed = 0;
				ArrayList			successList1;
				ArrayList			successList2;
				ArrayList			successList3;
				ArrayList			successList4;
				MediaInfo			mediaList;
				String[]			fileTimes;
				String[]			fileOrientations;
				boolean				hiddenTarget = false;
		
		// A pathIndex of -1 reads the single "path" argument; otherwise pathIndex 2 with itemIndex
		// 0, for example, takes element 0 of the "paths2" array in the source dialog's arguments.
		if (pathIndex == -1) dstPath = sourceFragment.getArguments().getString("path");
		else dstPath = sourceFragment.getArguments().getStringArray("paths" + String.valueOf(pathIndex))[itemIndex];
		
			// hiddenTarget stays false when no destination was found; later it decides which
			// MessageSequencer messages are sent.
			if (dstPath != null) hiddenTarget = MediaFiles.isPathHiddenFromMedia(fragment.getActivity(), dstPath);
		
		// Split the sources by storage root and pick unused destination names
		try {
			// Without a parent, each source is sorted on its own: paths hidden from media go to
			// group 1, the rest to group 2. An empty group is left null so every later step skips
			// it.
			if (parent == null) {
				fileList1 = new ArrayList();
				fileList2 = new ArrayList();
				
				for (int i = 0; i <= files.size() - 1; i ++) {
					final String item = ((File) files.get(i)).getAbsolutePath();
					
					if (MediaFiles.isPathHiddenFromMedia(fragment.getActivity().getApplicationContext(), item)) fileList1.add(item);
					else fileList2.add(item);
					
				}
				
				if (fileList1.size() == 0) srcPathList1 = null;
				else srcPathList1 = (String[]) fileList1.toArray(new String[0]);
				
				if (fileList2.size() == 0) srcPathList2 = null;
				else srcPathList2 = (String[]) fileList2.toArray(new String[0]);
				
			} else {
				// With a parent, the whole selection falls in one group, decided by the parent
				// alone. Each path is rebuilt as parent plus the part after PARENT_PATH and its
				// separator, so PARENT_PATH "/a/b" and "/a/b/c/d.jpg" give "c/d.jpg", then
				// "/a/b/c/d.jpg".
				if (MediaFiles.isPathHiddenFromMedia(fragment.getActivity().getApplicationContext(), parent)) {
					srcPathList1 = new String[files.size()];
					srcPathList2 = null;
					
					for (int i = 0; i <= files.size() - 1; i ++)
						srcPathList1[i] = parent + File.separator + ((File) files.get(i)).getAbsolutePath().substring(fragment.getArguments().getString("PARENT_PATH").length() + 1);
					
				} else {
					srcPathList1 = null;
					srcPathList2 = new String[files.size()];
					
					for (int i = 0; i <= files.size() - 1; i ++)
						srcPathList2[i] = parent + File.separator + ((File) files.get(i)).getAbsolutePath().substring(fragment.getArguments().getString("PARENT_PATH").length() + 1);
					
				}
				
			}
			
			// Destination paths already taken by either group
			fileList1 = new ArrayList();
			
			if (srcPathList1 == null) dstPathList1 = null;
			else {
				dstPathList1 = new String[srcPathList1.length];
				
				for (int i = 0; i <= srcPathList1.length - 1; i ++) {
					File dstFile1 = null;
					
					// With a parent, the destination keeps the source's path below it, so
					// "c/d.jpg" moved to "/x" targets "/x/c/d.jpg"; without one, only the file
					// name is used.
					if (parent == null) dstFile1 = new File(dstPath + File.separator + new File(srcPathList1[i]).getName());
					else dstFile1 = new File(dstPath + File.separator + new File(srcPathList1[i]).getAbsolutePath().substring(parent.length() + 1));
					
					{
						// Base name and extension split at the last dot, so "IMG.2.jpg" gives
						// "IMG.2" and "jpg"; a name with no dot has no extension and the counter
						// goes at its end.
						final int pos = new File(srcPathList1[i]).getName().lastIndexOf('.');
						final String name;					if (pos >= 0) name = new File(srcPathList1[i]).getName().substring(0, pos);
															else name = new File(srcPathList1[i]).getName();
						final String ext;					if (pos >= 0) ext = new File(srcPathList1[i]).getName().substring(pos + 1);
															else ext = null;
						int counter = 0;
						
						// Append "(n)" to the base name until the path is free
						while (dstFile1.exists() || fileList1.contains(dstFile1.getAbsolutePath())) {
							counter ++;
							
							// Each retry rebuilds from the original base name in the same folder,
							// giving "IMG(1).jpg", then "IMG(2).jpg", never "IMG(1)(2).jpg".
							if (ext != null) dstFile1 = new File(dstFile1.getParent() + File.separator + name + "(" + String.valueOf(counter) + ")" + "." + ext);
							else dstFile1 = new File(dstFile1.getParent() + File.separator + name + "(" + String.valueOf(counter) + ")");
							
						}
						
					}
					
					// Reserving the chosen path matters because nothing has been written yet: two
					// sources both named "a.jpg" would otherwise both get "a.jpg"; this way the
					// second gets "a(1).jpg".
					dstPathList1[i] = dstFile1.getAbsolutePath();
					fileList1.add(dstFile1.getAbsolutePath());
					
				}
				
			}
			
			if (srcPathList2 == null) dstPathList2 = null;
			else {
				dstPathList2 = new String[srcPathList2.length];
				
				for (int i = 0; i <= srcPathList2.length - 1; i ++) {
					File dstFile2 = null;
					
					if (parent == null) dstFile2 = new File(dstPath + File.separator + new File(srcPathList2[i]).getName());
					else dstFile2 = new File(dstPath + File.separator + new File(srcPathList2[i]).getAbsolutePath().substring(parent.length() + 1));
					
					{
						final int pos = new File(srcPathList2[i]).getName().lastIndexOf('.');
						final String name;					if (pos >= 0) name = new File(srcPathList2[i]).getName().substring(0, pos);
															else name = new File(srcPathList2[i]).getName();
						final String ext;					if (pos >= 0) ext = new File(srcPathList2[i]).getName().substring(pos + 1);
															else ext = null;
						int counter = 0;
						
						// Append "(n)" to the base name until the path is free
						while (dstFile2.exists() || fileList1.contains(dstFile2.getAbsolutePath())) {
							counter ++;
							
							if (ext != null) dstFile2 = new File(dstFile2.getParent() + File.separator + name + "(" + String.valueOf(counter) + ")" + "." + ext);
							else dstFile2 = new File(dstFile2.getParent() + File.separator + name + "(" + String.valueOf(counter) + ")");
							
						}
						
					}
					
					// Group 2 checks and fills the same reservation list, so its names also avoid
					// every name already given to group 1.
					dstPathList2[i] = dstFile2.getAbsolutePath();
					fileList1.add(dstFile2.getAbsolutePath());
					
				}
				
			}
			
		} catch (Exception e) {
		}
		
		db = MainActivity.getDatabaseHelper(fragment.getActivity());
		sDb = MainActivity.openMediaDatabase(fragment.getActivity());
		result = new ArrayList();
		// From here fileList1 and fileList2 are reused as parallel lists of moved old and new File
		// objects for the database rename.
		fileList1 = new ArrayList();
		fileList2 = new ArrayList();
		count = files.size();
		successList1 = new ArrayList();
		successList2 = new ArrayList();
		successList3 = new ArrayList();
		successList4 = new ArrayList();
		
		if (srcPathList1 != null) {
			for (int i = 0; i <= srcPathList1.length - 1; i ++) {
				final File oldFile = new File(srcPathList1[i]);
				final File newFile = new File(dstPathList1[i]);
				// A negative lastModified is clamped to 0 because File.setLastModified throws on
				// negative values; both the time and the size are read before the move, while the
				// source is still there.
				final long oldLastModified = Math.max(oldFile.lastModified(), 0L);
				final long size = oldFile.length();
				
				// A move only counts when moveFile reports success and the new file exists with
				// the same byte length; only then is the source deleted and its timestamp copied
				// over.
				if (MediaFiles.moveFile(fragment.getActivity(), oldFile, newFile, null) && newFile.exists() && newFile.length() == size) {
					NativeFile.fromFile(oldFile).delete();
					newFile.setLastModified(oldLastModified);
					
					// result collects every source that is no longer at its old path: all
					// successes, plus failures whose source no longer exists.
					result.add(oldFile.getAbsolutePath());
					fileList1.add(oldFile);
					fileList2.add(newFile);
					success ++;
					
					// success and failed are locals that keep changing, so each posted runnable
					// carries the counts as they were after this file.
					handler.getHandler().post(new ProgressUpdateFirstSuccess(this, success, files, failed, progressHolder));
					successList1.add(oldFile.getAbsolutePath());
					successList2.add(newFile.getAbsolutePath());
					
				} else {
					failed ++;
					if (!oldFile.exists()) result.add(oldFile.getAbsolutePath());
					
					handler.getHandler().post(new ProgressUpdateFirstFailure(this, success, files, failed, progressHolder));
				}
				
			}
			
		}
		
		if (srcPathList2 != null) {
			for (int i = 0; i <= srcPathList2.length - 1; i ++) {
				final File oldFile = new File(srcPathList2[i]);
				final File newFile = new File(dstPathList2[i]);
				final long oldLastModified = Math.max(oldFile.lastModified(), 0L);
				final long size = oldFile.length();
				
				// Same steps as group 1, but successes go to successList3 and successList4, and
				// progress uses the Second runnables.
				if (MediaFiles.moveFile(fragment.getActivity(), oldFile, newFile, null) && newFile.exists() && newFile.length() == size) {
					NativeFile.fromFile(oldFile).delete();
					newFile.setLastModified(oldLastModified);
					
					result.add(oldFile.getAbsolutePath());
					fileList1.add(oldFile);
					fileList2.add(newFile);
					success ++;
					
					handler.getHandler().post(new ProgressUpdateSecondSuccess(this, success, files, failed, progressHolder));
					successList3.add(oldFile.getAbsolutePath());
					successList4.add(newFile.getAbsolutePath());
					
				} else {
					failed ++;
					if (!oldFile.exists()) result.add(oldFile.getAbsolutePath());
					
					handler.getHandler().post(new ProgressUpdateSecondFailure(this, success, files, failed, progressHolder));
				}
				
			}
			
		}
		
		// One call renames the database entries for both groups; the two arrays pair up by index,
		// old file to new file.
		db.renameEntries(sDb, (File[]) fileList1.toArray(new File[0]), (File[]) fileList2.toArray(new File[0]));
		
		// MEDIA_INFO may be absent; then no time or orientation arrays are built for either group.
		mediaList = (MediaInfo) fragment.getArguments().getSerializable("MEDIA_INFO");
		fileTimes = null;
		fileOrientations = null;
		
		if (successList1.size() != 0) {
			if (mediaList != null) {
				fileTimes = new String[successList1.size()];
				fileOrientations = new String[successList1.size()];
				
				for (int i = 0; i <= successList1.size() - 1; i ++) {
					// If the lookup or date fails, the time falls back to "0". The orientation is
					// the description parsed as a float, so "90" becomes "90.0", and anything
					// unparsable becomes "-1.0".
					final	int		position = mediaList.indexOf((String) successList1.get(i));
							String	temp = null;
					
					try {
						fileTimes[i] = String.valueOf(mediaList.getDate(position));
					} catch (Exception e) {
						fileTimes[i] = "0";
					}
					
					try {
						temp = mediaList.getDescription(position);
						fileOrientations[i] = String.valueOf(Float.parseFloat(temp));
					} catch (Exception e) {
						fileOrientations[i] = String.valueOf(-1f);
					}
					
				}
				
			}
			
			// In a folder hidden from media only a removal message (WHAT 2) is sent; elsewhere a rename
			// (1), a removal (2) and an add (0) are sent in that order.
			if (hiddenTarget) {
				Intent i = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i.putExtra("WHAT", 2);
				i.putExtra("FILE_PATH", (String[]) successList1.toArray(new String[0]));
				fragment.getActivity().startService(i);
				
			} else {
				Intent i = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i.putExtra("WHAT", 1);
				i.putExtra("OLD_FILE_PATH", (String[]) successList1.toArray(new String[0]));
				i.putExtra("NEW_FILE_PATH", (String[]) successList2.toArray(new String[0]));
				// Time and orientation extras are attached only when MEDIA_INFO supplied them;
				// each array lines up by index with the path arrays.
				if (fileTimes != null && fileOrientations != null) {
					i.putExtra("FILE_TIME", fileTimes);
					i.putExtra("FILE_ORIENTATION", fileOrientations);
				}
				fragment.getActivity().startService(i);
				
				Intent i2 = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i2.putExtra("WHAT", 2);
				i2.putExtra("FILE_PATH", (String[]) successList1.toArray(new String[0]));
				fragment.getActivity().startService(i2);
				
				Intent i3 = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i3.putExtra("WHAT", 0);
				i3.putExtra("FILE_PATH", (String[]) successList2.toArray(new String[0]));
				if (fileTimes != null && fileOrientations != null) {
					i3.putExtra("FILE_TIME", fileTimes);
					i3.putExtra("FILE_ORIENTATION", fileOrientations);
				}
				fragment.getActivity().startService(i3);
			}
			
		}
		
		// Group 2 repeats the same messaging with successList3 and successList4, rebuilding the
		// time and orientation arrays for its own paths.
		if (successList3.size() != 0) {
			if (mediaList != null) {
				fileTimes = new String[successList3.size()];
				fileOrientations = new String[successList3.size()];
				
				for (int i = 0; i <= successList3.size() - 1; i ++) {
					final	int		position = mediaList.indexOf((String) successList3.get(i));
							String	temp = null;
					
					try {
						fileTimes[i] = String.valueOf(mediaList.getDate(position));
					} catch (Exception e) {
						fileTimes[i] = "0";
					}
					
					try {
						temp = mediaList.getDescription(position);
						fileOrientations[i] = String.valueOf(Float.parseFloat(temp));
					} catch (Exception e) {
						fileOrientations[i] = String.valueOf(-1f);
					}
					
				}
				
			} else {
				fileTimes = null;
				fileOrientations = null;
			}
			
			if (hiddenTarget) {
				Intent i = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i.putExtra("WHAT", 2);
				i.putExtra("FILE_PATH", (String[]) successList3.toArray(new String[0]));
				fragment.getActivity().startService(i);
				
			} else {
				Intent i = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i.putExtra("WHAT", 1);
				i.putExtra("OLD_FILE_PATH", (String[]) successList3.toArray(new String[0]));
				i.putExtra("NEW_FILE_PATH", (String[]) successList4.toArray(new String[0]));
				if (fileTimes != null && fileOrientations != null) {
					i.putExtra("FILE_TIME", fileTimes);
					i.putExtra("FILE_ORIENTATION", fileOrientations);
				}
				fragment.getActivity().startService(i);
				
				Intent i2 = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i2.putExtra("WHAT", 2);
				i2.putExtra("FILE_PATH", (String[]) successList3.toArray(new String[0]));
				fragment.getActivity().startService(i2);
				
				Intent i3 = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
				i3.putExtra("WHAT", 0);
				i3.putExtra("FILE_PATH", (String[]) successList4.toArray(new String[0]));
				if (fileTimes != null && fileOrientations != null) {
					i3.putExtra("FILE_TIME", fileTimes);
					i3.putExtra("FILE_ORIENTATION", fileOrientations);
				}
				fragment.getActivity().startService(i3);
			}
			
		}
		
		{
			// The rescan comes last, after every move and message; its callback passes result,
			// failed and count to the HandlerTask.
			final PhotoLibraryStore library = (PhotoLibraryStore) fragment.getArguments().getSerializable("ALBUM_INFO");
			
			library.scanLibrary(fragment.getActivity(), new CopyCompleteCallback(this, handler, result, failed, count));
			
		}
		
	}
	
}
