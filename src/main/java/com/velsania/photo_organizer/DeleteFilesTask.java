/*
 * Deletes a list of File objects on a worker thread, reporting each outcome to the handler's
 * thread. For each file it tries a delete, counts it, and posts a progress or failure updater with
 * the running counts. Afterwards it sends the deleted paths to MessageSequencer as a service
 * intent. It then calls the callback with the failure count and the total.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class DeleteFilesTask implements Runnable {

	private final ArrayList files;
	private final HandlerTask callback;
	private final UtilityDialogFragment dialog;
	final PhotoListFragment fragment;
	
	DeleteFilesTask(final PhotoListFragment fragment, final ArrayList files, final HandlerTask callback, final UtilityDialogFragment dialog) {
		this.fragment = fragment;
		this.files = files;
		this.callback = callback;
		this.dialog = dialog;
	}
	
	public void run() {
		final String parent_path = fragment.getArguments().getString("PARENT_PATH");
		final ArrayList removed_path = new ArrayList();
		final ArrayList path = new ArrayList();
		final int allfile = files.size();
		int failure_file = 0;
		int deleted_file = 0;
		for (int i = 0 ; i <= files.size() - 1 ; i++) {
			final String path_uri = ((File)files.get(i)).getAbsolutePath();
			// A file also counts as removed if it no longer exists, so a file already gone is
			// never a failure.
			if (NativeFile.fromFile((File)files.get(i)).delete() || (! ((File)files.get(i)).exists())) {
				final MediaInfo media_info = (MediaInfo)fragment.getArguments().getSerializable("MEDIA_INFO");
				media_info.remove(((File)files.get(i)).getAbsolutePath());
				if (parent_path != null) {
					// The path is rebuilt from parent_path and the part after it and its
					// separator; e.g. parent /a and file /a/b.jpg give /a/b.jpg. Each file must
					// lie under parent_path.
					removed_path.add(parent_path + File.separator + path_uri.substring(parent_path.length() + 1));
				}
				path.add(((File)files.get(i)).getAbsolutePath());
				deleted_file ++;
				// Counts are passed as values, so each updater shows the totals as they stood
				// after its own file.
				callback.getHandler().post(new DeleteProgressUpdater(this, deleted_file, files, failure_file, dialog));
			} else {
				failure_file ++;
				callback.getHandler().post(new DeleteFailureUpdater(this, deleted_file, files, failure_file, dialog));
			}
		}
		Intent message = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
		message.putExtra("WHAT", 2);
		// With PARENT_PATH set the rebuilt paths are sent, otherwise the plain absolute paths.
		message.putExtra("FILE_PATH", (String[])(parent_path != null ? removed_path : path).toArray(new String[0]));
		fragment.getActivity().startService(message);
		callback.execute(callback.getHandler(), failure_file, allfile);
	}
}
