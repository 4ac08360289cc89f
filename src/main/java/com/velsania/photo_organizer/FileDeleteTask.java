/*
 * Deletes the given File objects on the calling thread and posts a progress update to the
 * callback's handler after each one. Deleted files are removed from the fragment's MEDIA_INFO
 * argument. Their paths then go to the MessageSequencer service, and the callback gets the failure
 * count and the total.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class FileDeleteTask implements Runnable {
	private final ArrayList paths;
	private final HandlerTask callback;
	private final UtilityDialogFragment dialog;

	final MediaListFragment parent;
	
	FileDeleteTask(MediaListFragment parent, ArrayList paths, HandlerTask callback, UtilityDialogFragment dialog) {
		this.parent = parent;
		this.paths = paths;
		this.callback = callback;
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		String path, virtualPath = parent.getArguments().getString("PARENT_PATH");
		ArrayList virtualPaths = new ArrayList();
		// Shadows the field: this.paths holds the input Files, while this local holds the absolute
		// paths of files now gone.
		ArrayList paths = new ArrayList();
		int loop, num_ok = 0, num_ng = 0;
		int dirty_file_count = this.paths.size();

		for(loop = 0; loop <= this.paths.size()-1; loop++) {
			path = ((File) this.paths.get(loop)).getAbsolutePath();
			// A file that is already missing counts as deleted, not as failed.
			if(NativeFile.fromFile((File) this.paths.get(loop)).delete() || !((File) this.paths.get(loop)).exists()){
				((MediaInfo)parent.getArguments().getSerializable("MEDIA_INFO")).remove(((File) this.paths.get(loop)).getAbsolutePath());
				if(virtualPath != null) {
					// Each path must extend PARENT_PATH. With PARENT_PATH "/p" and "/p/x.jpg",
					// substring(3) yields "x.jpg", which gives "/p/x.jpg".
					virtualPaths.add(virtualPath + File.separator + path.substring(parent.getArguments().getString("PARENT_PATH").length()+1));
				}
				paths.add(((File) this.paths.get(loop)).getAbsolutePath());
				num_ok++;
				callback.getHandler().post(new FileDeleteProgressRunnable(this, num_ok, this.paths, num_ng, dialog));
			} else {
				num_ng++;
				callback.getHandler().post(new ProgressMessageUpdater(this, num_ok, this.paths, num_ng, dialog));
			}
		}
		
		Intent intent = new Intent(parent.getActivity().getApplicationContext(), MessageSequencer.class);
		intent.putExtra("WHAT", 2);
		// The virtual paths are sent when PARENT_PATH is set; otherwise the real paths are sent.
		intent.putExtra("FILE_PATH", (String[]) (virtualPath != null ? virtualPaths : paths).toArray(new String[0]));
		parent.getActivity().startService(intent);
		// The arguments are failures, then total, which is the order OperationResultRunnable reads
		// from args[0] and args[1].
		callback.execute(callback.getHandler(), num_ng, dirty_file_count);
	}
}
