/*
 * Rewrites the progress dialog's message with the running delete counts. FileDeleteTask posts one
 * instance per successful file, so this runs on the handler's thread, not on the thread that
 * deletes.
 */
package com.velsania.photo_organizer;

import android.app.ProgressDialog;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class FileDeleteProgressRunnable implements Runnable {
	private final ArrayList paths;
	private final int successCount, failCount;
	private final UtilityDialogFragment dialog;
	
	final FileDeleteTask task;
	
	FileDeleteProgressRunnable(FileDeleteTask task, int successCount, ArrayList paths, int failCount, UtilityDialogFragment dialog) {
		this.task = task;
		
		this.successCount = successCount;
		this.paths = paths;
		this.failCount = failCount;
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		String message = task.parent.getString(StringResources.message_common_wait);
		// A count line is added only when its count is non-zero, and both lines use the full list
		// size as the total. With 3 successes of 10 and no failures, only the success line is
		// added, formatted from 3 and 10.
		if(this.successCount != 0) {
			message += ("\n(" + task.parent.getString(StringResources.succeeded) + " : " + task.parent.getString(StringResources.num_of_items, this.successCount, paths.size()) + " )");
		}
		if(this.failCount != 0) {
			message += ("\n(" + task.parent.getString(StringResources.failed) + " : " + task.parent.getString(StringResources.num_of_items, this.failCount, paths.size()) + " )");
		}

		// If the dialog is gone or is not a ProgressDialog, this throws and the update is skipped.
		try {
			((ProgressDialog) this.dialog.getDialog()).setMessage(message);
		} catch(Exception e) {
			// Do nothing
		}
	}
}
