/*
 * Runs on the handler thread after a file is deleted. It sets the progress dialog's message to the
 * wait text plus the success and failure counts captured at posting.
 */
package com.velsania.photo_organizer;

import android.app.ProgressDialog;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class DeleteProgressUpdater implements Runnable {

	private final ArrayList files;
	private final int successCount;
	private final int failureCount;
	private final UtilityDialogFragment dialog;
	final DeleteFilesTask owner;
	
	DeleteProgressUpdater(final DeleteFilesTask owner, final int successCount, final ArrayList files, final int failureCount, final UtilityDialogFragment dialog) {
		this.owner = owner;
		this.successCount = successCount;
		this.files = files;
		this.failureCount = failureCount;
		this.dialog = dialog;
	}
	
	public void run() {
		String message = owner.fragment.getString(StringResources.message_common_wait);
		// Only nonzero counts get a line; e.g. 4 deleted and 0 failed of 10 shows just the
		// succeeded line with 4 and 10.
		if (successCount != 0) {
			message = message + "\n(" + owner.fragment.getString(StringResources.succeeded) + " : " + owner.fragment.getString(StringResources.num_of_items, successCount, files.size()) + " )";
		}
		if (failureCount != 0) {
			message = message + "\n(" + owner.fragment.getString(StringResources.failed) + " : " + owner.fragment.getString(StringResources.num_of_items, failureCount, files.size()) + " )";
		}
		// If the hosted dialog is gone or not a ProgressDialog, the exception is swallowed and
		// nothing changes.
		try {
			((ProgressDialog)dialog.getDialog()).setMessage(message);
		} catch (Exception e) {}
	}
}
